/*
 * Shows a list of TimeItem objects as wheel items. The text of each item is getH() followed
 * directly by getM(), with no separator. Indexes out of range give null, and getMaximumLength
 * measures that joined text for every item.
 */
package com.mq511.pduser.view.wheelview;

import com.mq511.pduser.model.TimeItem;

import java.util.ArrayList;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter2 implements WheelAdapter {
    private ArrayList<TimeItem> valutList;

    public NumericWheelAdapter2(ArrayList<TimeItem> valueList) {
    	this.valutList = valueList;
    }

    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return valutList.get(index).getH()+valutList.get(index).getM();
        }
        return null;
    }

    public int getItemsCount() {
        return valutList.size();
    }
    
    public int getMaximumLength()
    {
    	int max_length = 0;
    	for (int i = 0;i < valutList.size();i ++)
    	{
    		// Calling length() on the sum shows the result is a String, so the two values are
    		// joined as text, not added.
    		int length = (valutList.get(i).getH()+valutList.get(i).getM()).length();
    		if (max_length < length)
    		{
    			max_length = length;
    		}
    	}
    	return max_length;
    }
}
