package com.mq511.pduser.view.SwipeMenuView;

/**
 * Fills the menu of each row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
