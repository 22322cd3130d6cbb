package com.mq511.pduser.tools;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** A mainland China mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobilePhone(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /** A price with at most two decimals, e.g. 12.5 or 12.35. */
    public static String getDouble(double value) {
        return new DecimalFormat("0.##").format(value);
    }

    /** A distance in metres as text: metres below 1 km, else kilometres with one decimal. */
    public static String getCorrectDistance(int metres) {
        if (metres < 1000) {
            return metres + "m";
        }
        return new DecimalFormat("0.0").format(metres / 1000.0) + "km";
    }
}
