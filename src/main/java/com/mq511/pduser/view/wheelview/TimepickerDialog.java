/*
 * A dialog with two wheels. One picks a date from dateList, and the other picks a time from the
 * TimeItem list that valueMap holds for the chosen date. Changing the date replaces the time
 * wheel's adapter and moves it back to the first time. Pressing OK reports the date, the time
 * text, the two combined and the chosen TimeItem to the PriorityListener, then closes the dialog.
 * dateList must not be empty, and each date must have a list in valueMap. The getters read the
 * wheels, so they only work after onCreate has run.
 */
package com.mq511.pduser.view.wheelview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mq511.pduser.R;
import com.mq511.pduser.model.TimeItem;
import com.mq511.pduser.tools.DensityTool;

import java.util.ArrayList;
import java.util.HashMap;

public class TimepickerDialog extends Dialog implements View.OnClickListener {

	private Button buttonOk = null;
	private LinearLayout timepickerLayout;
	private Activity activity;
	private PriorityListener listener;
	/**
	 * Used both as the first item shown on each wheel and as the index of the date whose times
	 * fill the first time wheel.
	 */
	private final int INITIAL_SHOW_ITEM = 0;
	private WheelView wheelViewDate,wheelViewTime;
	private ArrayList<String> dateList;
	private HashMap<String, ArrayList<TimeItem>> valueMap;

	public TimepickerDialog(Activity activity,PriorityListener listener, 
			ArrayList<String> dateList,HashMap<String, ArrayList<TimeItem>> valueMap) {
		super(activity,R.style.myTimepickerDialog);
		this.activity = activity;
		this.listener = listener;
		this.dateList = dateList;
		this.valueMap = valueMap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timepicker_view);
		// Must follow setContentView, because the views are looked up in that layout.
		initDateTimePicker();
	}

	public void initDateTimePicker(){
		buttonOk = (Button) this.findViewById(R.id.act_takeout_order_ok);
		buttonOk.setOnClickListener(this);
		timepickerLayout = (LinearLayout) findViewById(R.id.act_takeout_order_timepicker);
		timepickerLayout.setLayoutParams(new LinearLayout.LayoutParams(DensityTool.getScreenWidth(activity),LinearLayout.LayoutParams.MATCH_PARENT));

		wheelViewDate = (WheelView) findViewById(R.id.wheelview_date);
		wheelViewDate.setAdapter(new NumericWheelAdapter(dateList));
        wheelViewDate.setCyclic(false);
        wheelViewDate.setCurrentItem(INITIAL_SHOW_ITEM);
        
        wheelViewTime = (WheelView) findViewById(R.id.wheelview_time);
        wheelViewTime.setAdapter(new NumericWheelAdapter2(valueMap.get(dateList.get(INITIAL_SHOW_ITEM))));
        wheelViewTime.setCyclic(true);
        wheelViewTime.setCurrentItem(INITIAL_SHOW_ITEM);


		// Changing the date reloads the time wheel with that date's times
		OnWheelChangedListener wheelListener_date = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue indexes dateList. If a date has no entry in valueMap, this adapter gets
				// a null list.
				wheelViewTime.setAdapter(new NumericWheelAdapter2(valueMap.get(dateList.get(newValue))));
				// Goes back to 0 because the new date may have fewer times than the old index.
				wheelViewTime.setCurrentItem(0);
				
			}
		};
		OnWheelChangedListener wheelListener_time = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};
		wheelViewDate.addChangingListener(wheelListener_date);
		wheelViewTime.addChangingListener(wheelListener_time);
	}

	public String getValue(){
		// Result is the date, a space, then getH and getM joined. Example: date D and time parts H
		// and M give "D HM".
		return dateList.get(wheelViewDate.getCurrentItem())+" "+valueMap.get(dateList.get(wheelViewDate.getCurrentItem())).get(wheelViewTime.getCurrentItem()).getH()+valueMap.get(dateList.get(wheelViewDate.getCurrentItem())).get(wheelViewTime.getCurrentItem()).getM();
	}
	
	public String getDate(){
		return dateList.get(wheelViewDate.getCurrentItem());
	}
	
	public String getTime(){
		return valueMap.get(dateList.get(wheelViewDate.getCurrentItem())).get(wheelViewTime.getCurrentItem()).getH()+valueMap.get(dateList.get(wheelViewDate.getCurrentItem())).get(wheelViewTime.getCurrentItem()).getM();
	}
	
	public TimeItem getItem(){
		return valueMap.get(dateList.get(wheelViewDate.getCurrentItem())).get(wheelViewTime.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_takeout_order_ok:
			// All four values are read before dismiss, while the wheels still hold the selection.
			listener.refreshText(getDate(),getTime(), getValue(), getItem());
			dismiss(); 			
			break;

		default:
			break;
		}

	}

	@Override
	public void dismiss(){
		super.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Called once per OK press with the chosen date, the time text, the combined text and the
	 * TimeItem.
	 */
	public interface PriorityListener {
		public void refreshText(String date,String time,String value,TimeItem timeItem);   

	}

}
