/*
 * Parses a "yyyy-MM-dd HH:mm:ss" string in the default time zone and returns the field named by
 * unit as an int.
 */
package com.mq511.pduser.tools;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 该类提供了日期转换的方法
 */
public class DateUtils {
	@SuppressLint("SimpleDateFormat")
	public static int StringTODate(String str,String unit) {
		// Stays "0" when parsing fails or unit is none of Year, Month, Day or Hour, so those cases
		// return 0.
		String retString=""+0;
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = formatter.parse(str);
			calendar.setTime(date);

			if(unit=="Year"||unit.equals("Year")){
				retString=calendar.get(Calendar.YEAR)+"";
			}
			if(unit=="Month"||unit.equals("Month")){
				// Calendar months count from zero, so a month part of 03 is stored as 2 and
				// returned as 3.
				retString= calendar.get(Calendar.MONTH)+1+"";
			}
			if(unit=="Day"||unit.equals("Day")){
				retString=calendar.get(Calendar.DAY_OF_MONTH)+"";
			}
			if(unit=="Hour"||unit.equals("Hour")){
				// HOUR_OF_DAY is the 24-hour field, so an hour part of 14 returns 14.
				retString=calendar.get(Calendar.HOUR_OF_DAY)+"";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return Integer.parseInt(retString);
	}
}
