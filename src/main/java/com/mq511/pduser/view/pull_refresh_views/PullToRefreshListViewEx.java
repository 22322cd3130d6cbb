/*
 * An ExpandableListView that supports pull-to-refresh and keeps its own loading views inside the
 * list as a header and a footer. These copy the base class's header and footer layouts, which sit
 * outside the list. When a refresh starts, setRefreshingInternal hides the outer layout, shows the
 * in-list copy and shifts the scroll by the header height so the content does not jump.
 * resetHeader reverses those steps before handing over to the base reset. The label setters keep
 * both sets of views in step.
 */
package com.mq511.pduser.view.pull_refresh_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

/**
 * This is the subclass of <code>PullToRefreshAdapterViewBase</code> for
 * <code>ExpandableListView</code>.
 */
public class PullToRefreshListViewEx extends
        PullToRefreshAdapterViewBase<ExpandableListView>
{

    /**
     * In-list loading views. Each is null when the mode does not cover its side, which is why
     * every use outside the refresh paths checks for null.
     */
    private LoadingLayout headerLoadingView;
    private LoadingLayout footerLoadingView;
    /**
     * Passed to each LoadingLayout when createRefreshableView builds it, so it only affects views
     * built after it is set.
     */
    private PullToRefreshBase.IPullToRefreshConfig iPullToRefreshConfig;

    public PullToRefreshListViewEx(Context context)
    {
        super(context);
        setDisableScrollingWhileRefreshing(false);
    }

    public PullToRefreshListViewEx(Context context, int mode)
    {
        super(context, mode);
        setDisableScrollingWhileRefreshing(false);
    }

    public PullToRefreshListViewEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setDisableScrollingWhileRefreshing(false);
    }

    @Override
    public void init()
    {
        super.init();
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo()
    {
        // The cast holds because createRefreshableView always builds an InternalListView. That
        // class makes View's protected getContextMenuInfo public.
        return ((InternalListView) getRefreshableView()).getContextMenuInfo();
    }

    @Override
    public void setReleaseLabel(String releaseLabel)
    {
        super.setReleaseLabel(releaseLabel);

        // Update Header/Footer Views
        if (null != headerLoadingView)
        {
            headerLoadingView.setReleaseLabel(releaseLabel);
        }
        if (null != footerLoadingView)
        {
            footerLoadingView.setReleaseLabel(releaseLabel);
        }
    }

    @Override
    public void setPullLabel(String pullLabel)
    {
        super.setPullLabel(pullLabel);

        // Update Header/Footer Views
        if (null != headerLoadingView)
        {
            headerLoadingView.setPullLabel(pullLabel);
        }
        if (null != footerLoadingView)
        {
            footerLoadingView.setPullLabel(pullLabel);
        }
    }

    @Override
    public void setRefreshingLabel(String refreshingLabel)
    {
        super.setRefreshingLabel(refreshingLabel);

        // Update Header/Footer Views
        if (null != headerLoadingView)
        {
            headerLoadingView.setRefreshingLabel(refreshingLabel);
        }
        if (null != footerLoadingView)
        {
            footerLoadingView.setRefreshingLabel(refreshingLabel);
        }
    }

    @Override
    protected final ExpandableListView createRefreshableView(Context context,
            AttributeSet attrs)
    {
        ExpandableListView lv;

        // Always an InternalListView, which the cast in getContextMenuInfo relies on.
        lv = new InternalListView(context, attrs);

        // Modes 1 and 3 get a header loading view, modes 2 and 3 a footer one
        int mode = getMode();
        if (mode == MODE_PULL_DOWN_TO_REFRESH || mode == MODE_BOTH)
        {
            FrameLayout frame = new FrameLayout(context);
            headerLoadingView = new LoadingLayout(context, iPullToRefreshConfig);
            frame.addView(headerLoadingView, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Starts hidden. It only becomes visible while a refresh is running.
            headerLoadingView.setVisibility(View.GONE);
            lv.addHeaderView(frame);
            
        }
        if (mode == MODE_PULL_UP_TO_REFRESH || mode == MODE_BOTH)
        {
            FrameLayout frame = new FrameLayout(context);
            footerLoadingView = new LoadingLayout(context, iPullToRefreshConfig);
            frame.addView(footerLoadingView, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            footerLoadingView.setVisibility(View.GONE);
            lv.addFooterView(frame);
        }

        // Gives the list the platform's standard list id.
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    protected void setRefreshingInternal(boolean doScroll)
    {
        // Passes false so the base does not scroll. Any scrolling is done below, after the swap to
        // the in-list view.
        super.setRefreshingInternal(false);

        final LoadingLayout originalLoadingLayout, listViewLoadingLayout;
        final int selection, scrollToY;

        switch (getCurrentMode())
        {
        case MODE_PULL_UP_TO_REFRESH:
            originalLoadingLayout = getFooterLayout();
            listViewLoadingLayout = footerLoadingView;
            selection = refreshableView.getCount() - 1;
            // Example: with scrollY 150 and a header height of 100, the view scrolls to 50. The
            // list moves back by the room the visible footer takes.
            scrollToY = getScrollY() - getHeaderHeight();
            break;
        default:
            originalLoadingLayout = getHeaderLayout();
            listViewLoadingLayout = headerLoadingView;
            // Copies the outer header's last refresh time so the in-list header shows the same
            // timestamp. Only the header branch does this.
            headerLoadingView.setRefreshTime(originalLoadingLayout.getLastRefreshTime());
            selection = 0;
            // Example: pulled down to scrollY -150 with a header height of 100, this gives -50.
            // The in-list header now takes 100 px at the top, so the content stays where it was.
            scrollToY = getScrollY() + getHeaderHeight();
            break;
        }

        if (doScroll)
        {
            setHeaderScroll(scrollToY);
        }

        originalLoadingLayout.setVisibility(View.INVISIBLE);
        listViewLoadingLayout.setVisibility(View.VISIBLE);
        listViewLoadingLayout.refreshing();

        if (doScroll)
        {
            refreshableView.setSelection(selection);
            // After the first or last item is selected, the view animates back to rest at 0.
            smoothScrollTo(0);
        }
    }

    @Override
    protected void resetHeader()
    {
        // Example: with a header height of 100, a pull-up resets to 100 and a pull-down to -100.
        // This offsets the in-list view that is about to vanish.
        int scrollToHeight = getHeaderHeight();
        final LoadingLayout originalLoadingLayout, listViewLoadingLayout;
        boolean doScroll;

        switch (getCurrentMode())
        {
        case MODE_PULL_UP_TO_REFRESH:
            originalLoadingLayout = getFooterLayout();
            listViewLoadingLayout = footerLoadingView;
            // Scrolls only when the list sits at the edge being refreshed. Otherwise the in-list
            // view is off screen, and removing it does not move what the user sees.
            doScroll = isReadyForPullUp();
            break;
        default:
            originalLoadingLayout = getHeaderLayout();
            listViewLoadingLayout = headerLoadingView;
            scrollToHeight *= -1;
            doScroll = isReadyForPullDown();
            break;
        }

        originalLoadingLayout.setVisibility(View.VISIBLE);

        if (doScroll)
        {
            setHeaderScroll(scrollToHeight);
        }

        // GONE rather than INVISIBLE, so the item no longer takes space in the list. The base then
        // resets.
        listViewLoadingLayout.setVisibility(View.GONE);
        super.resetHeader();
    }

    public void setPullToRefreshConfig(PullToRefreshBase.IPullToRefreshConfig iPullToRefreshConfig)
    {
        this.iPullToRefreshConfig = iPullToRefreshConfig;
    }

    @Override
    protected PullToRefreshBase.IPullToRefreshConfig getPullToRefreshConfig()
    {
        return iPullToRefreshConfig;
    }

    class InternalListView extends ExpandableListView implements
            EmptyViewMethodAccessor
    {

        public InternalListView(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView)
        {
            // Sends the empty view to the outer view's setEmptyView. setEmptyViewInternal is how
            // the list's own handling is reached.
            PullToRefreshListViewEx.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView)
        {
            super.setEmptyView(emptyView);
        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo()
        {
            return super.getContextMenuInfo();
        }
    }
}
