/*
 * Shows a list of strings as wheel items. getItem returns null for any index outside 0 to size
 * minus one. getMaximumLength scans every item for the longest string and returns 0 for an empty
 * list.
 */
package com.mq511.pduser.view.wheelview;

import java.util.ArrayList;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private ArrayList<String> valutList;

    public NumericWheelAdapter(ArrayList<String> valueList) {
    	this.valutList = valueList;
    }

    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return valutList.get(index);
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
    		int length = valutList.get(i).length();
    		if (max_length < length)
    		{
    			max_length = length;
    		}
    	}
    	return max_length;
    }
}
