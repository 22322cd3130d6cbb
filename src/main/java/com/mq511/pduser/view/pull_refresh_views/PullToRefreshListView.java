/*
 * Gives the ListView its own loading strips as non-selectable header and footer rows, and swaps
 * between those rows and the base class's strips around a refresh. When a refresh starts, the base
 * strip becomes invisible, the list's row shows the spinner, and the layout's scroll offset moves
 * into the list's selection. resetHeader reverses this before the base reset runs. The config has
 * to be set through setPullToRefreshConfig before init(), because init and createRefreshableView
 * hand it to LoadingLayout, which reads it at once.
 */
package com.mq511.pduser.view.pull_refresh_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * The ListView flavour. Like PullToRefreshListViewEx, the list gets its own loading layout in a
 * header row (a footer row in pull-up mode) that stands in for the base layout while refreshing,
 * so the spinner scrolls with the rows. That row is always there: adapter position = list
 * position - 1.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView>
{
    private LoadingLayout headerLoadingView;
    private LoadingLayout footerLoadingView;
    /**
     * The base class reads this through getPullToRefreshConfig in init(), and this class passes it
     * to its own two list-row strips.
     */
    private PullToRefreshBase.IPullToRefreshConfig iPullToRefreshConfig;

    public PullToRefreshListView(Context context)
    {
        super(context);
        // Lets the list keep scrolling while a refresh runs.
        setDisableScrollingWhileRefreshing(false);
    }

    public PullToRefreshListView(Context context, int mode)
    {
        super(context, mode);
        setDisableScrollingWhileRefreshing(false);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setDisableScrollingWhileRefreshing(false);
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo()
    {
        // InternalListView makes the list's protected getContextMenuInfo public so it can be read
        // here.
        return ((InternalListView) getRefreshableView()).getContextMenuInfo();
    }

    @Override
    public void setPullLabel(String pullLabel)
    {
        // The base updates its own strips, and the list's rows are updated here so both carry the
        // same text.
        super.setPullLabel(pullLabel);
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
    public void setReleaseLabel(String releaseLabel)
    {
        super.setReleaseLabel(releaseLabel);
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
    public void setRefreshingLabel(String refreshingLabel)
    {
        super.setRefreshingLabel(refreshingLabel);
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
    protected final ListView createRefreshableView(Context context, AttributeSet attrs)
    {
        ListView lv = new InternalListView(context, attrs);
        // The mode is already resolved here, because init() sets it before calling this method.
        int mode = getMode();
        if (mode == MODE_PULL_DOWN_TO_REFRESH || mode == MODE_BOTH)
        {
            headerLoadingView = new LoadingLayout(context, iPullToRefreshConfig);
            // Passing false makes the wrapped row non-selectable.
            lv.addHeaderView(wrap(context, headerLoadingView), null, false);
        }
        if (mode == MODE_PULL_UP_TO_REFRESH || mode == MODE_BOTH)
        {
            footerLoadingView = new LoadingLayout(context, iPullToRefreshConfig);
            lv.addFooterView(wrap(context, footerLoadingView), null, false);
        }
        // The list must not share the outer view's id from the layout.
        lv.setId(android.R.id.list);
        return lv;
    }

    /** Hidden until a refresh starts. */
    private static FrameLayout wrap(Context context, LoadingLayout loadingView)
    {
        FrameLayout frame = new FrameLayout(context);
        frame.addView(loadingView, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Only the strip is gone; its frame stays a list row, so showing the strip does not change
        // the row count.
        loadingView.setVisibility(View.GONE);
        return frame;
    }

    @Override
    protected void setRefreshingInternal(boolean doScroll)
    {
        // The base is told not to scroll, because this method moves the offset itself.
        super.setRefreshingInternal(false);

        final LoadingLayout originalLoadingLayout, listViewLoadingLayout;
        final int selection, scrollToY;
        if (getCurrentMode() == MODE_PULL_UP_TO_REFRESH)
        {
            originalLoadingLayout = getFooterLayout();
            listViewLoadingLayout = footerLoadingView;
            // The footer row is at the list's last position.
            selection = refreshableView.getCount() - 1;
            // With headerHeight 60 and the layout scrolled to 75 at release, scrollToY is 15,
            // because the row now shows the 60 pixels the base footer showed.
            scrollToY = getScrollY() - getHeaderHeight();
        }
        else
        {
            originalLoadingLayout = getHeaderLayout();
            listViewLoadingLayout = headerLoadingView;
            // Copies the time shown on the base header onto the list's header row.
            headerLoadingView.setRefreshTime(originalLoadingLayout.getLastRefreshTime());
            selection = 0;
            // A pull down released at -80 gives -80 + 60 = -20.
            scrollToY = getScrollY() + getHeaderHeight();
        }

        if (doScroll)
        {
            setHeaderScroll(scrollToY);
        }
        // INVISIBLE keeps the base strip's space in the layout, so the padding offsets still line
        // up.
        originalLoadingLayout.setVisibility(View.INVISIBLE);
        listViewLoadingLayout.setVisibility(View.VISIBLE);
        listViewLoadingLayout.refreshing();
        if (doScroll)
        {
            // The list jumps to the spinner row and the layout offset goes to 0, so the row is
            // left as the only visible strip.
            refreshableView.setSelection(selection);
            smoothScrollTo(0);
        }
    }

    @Override
    protected void resetHeader()
    {
        int scrollToHeight = getHeaderHeight();
        final LoadingLayout originalLoadingLayout, listViewLoadingLayout;
        final boolean doScroll;
        if (getCurrentMode() == MODE_PULL_UP_TO_REFRESH)
        {
            originalLoadingLayout = getFooterLayout();
            listViewLoadingLayout = footerLoadingView;
            // The layout is scrolled back only when the list sits at that edge, so the base strip
            // takes the row's place on screen before the row disappears.
            doScroll = isReadyForPullUp();
        }
        else
        {
            originalLoadingLayout = getHeaderLayout();
            listViewLoadingLayout = headerLoadingView;
            // Negative for the header, because it lies above the list.
            scrollToHeight *= -1;
            doScroll = isReadyForPullDown();
        }

        originalLoadingLayout.setVisibility(View.VISIBLE);
        if (doScroll)
        {
            setHeaderScroll(scrollToHeight);
        }
        listViewLoadingLayout.setVisibility(View.GONE);
        // The base reset then scrolls the layout back to 0 and returns both base strips to the
        // idle look.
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

    /** setEmptyView goes through the outer view; setEmptyViewInternal is the list's own. */
    class InternalListView extends ListView implements EmptyViewMethodAccessor
    {
        public InternalListView(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView)
        {
            // Goes to the outer view, which calls setEmptyViewInternal on this list because it
            // implements EmptyViewMethodAccessor.
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView)
        {
            // The ListView's own empty-view handling.
            super.setEmptyView(emptyView);
        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo()
        {
            return super.getContextMenuInfo();
        }
    }
}
