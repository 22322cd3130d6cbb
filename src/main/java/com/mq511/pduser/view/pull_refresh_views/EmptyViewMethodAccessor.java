package com.mq511.pduser.view.pull_refresh_views;

import android.view.View;

/**
 * Implemented by a refreshable list so that the outer view can reach the list's own empty-view
 * handling while the list's public setEmptyView goes to the outer view.
 */
public interface EmptyViewMethodAccessor
{
    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);
}
