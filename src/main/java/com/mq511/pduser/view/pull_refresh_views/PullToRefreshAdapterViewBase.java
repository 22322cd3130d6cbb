package com.mq511.pduser.view.pull_refresh_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * Pull-to-refresh base for lists: the list is ready for a pull down when its first row is fully
 * shown at the top, and for a pull up when its last row is fully shown at the bottom.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends
        PullToRefreshBase<T>
{

    public PullToRefreshAdapterViewBase(Context context)
    {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, int mode)
    {
        super(context, mode);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * The list shows emptyView while its adapter is empty.
     */
    public void setEmptyView(View emptyView)
    {
        if (refreshableView instanceof EmptyViewMethodAccessor)
        {
            ((EmptyViewMethodAccessor) refreshableView).setEmptyViewInternal(emptyView);
        }
        else
        {
            refreshableView.setEmptyView(emptyView);
        }
    }

    @Override
    protected boolean isReadyForPullDown()
    {
        if (refreshableView.getCount() == 0 || refreshableView.getChildCount() == 0)
        {
            return true;
        }
        View first = refreshableView.getChildAt(0);
        return refreshableView.getFirstVisiblePosition() == 0
                && first.getTop() >= refreshableView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp()
    {
        int count = refreshableView.getCount();
        if (count == 0 || refreshableView.getChildCount() == 0)
        {
            return true;
        }
        View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
        return refreshableView.getLastVisiblePosition() == count - 1
                && last.getBottom() <= refreshableView.getHeight()
                        - refreshableView.getPaddingBottom();
    }
}
