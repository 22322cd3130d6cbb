package com.mq511.pduser.view.SwipeMenuView;

import java.util.ArrayList;
import java.util.List;

/**
 * The items behind one row, in the order added; an item's index is its place in this order.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
