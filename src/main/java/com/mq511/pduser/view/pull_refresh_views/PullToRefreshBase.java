/*
 * Turns vertical drags that begin while the refreshable view sits at its top or bottom edge into a
 * scroll of this whole layout, which brings a loading strip into view. onInterceptTouchEvent
 * watches moves and claims the gesture once a pull begins. After that, onTouchEvent passes each
 * move to pullEvent, which scrolls the layout and switches between the pull and release states.
 * Lifting the finger in the release state enters the refreshing state and calls the listener, and
 * onRefreshComplete later returns everything to idle. Subclasses supply the view, the config and
 * the edge tests, and may override setRefreshingInternal and resetHeader.
 */
package com.mq511.pduser.view.pull_refresh_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A vertical layout holding a loading header, the refreshable view and a loading footer. The
 * header sits above the visible area (negative top padding) and comes into view as the finger
 * pulls the content down; released past the header's height, the view starts refreshing and
 * calls the OnRefreshListener until onRefreshComplete. The footer does the same for a pull up.
 * Callers set a config and then call init(), which builds the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{

    /**
     * Labels, text color, arrow images, pull side and time prefix of the loading layouts.
     */
    public interface IPullToRefreshConfig
    {
        String getPullLable();

        String getReleaseLable();

        String getRefreshingLable();

        int getTextColor();

        int getUpImageResId();

        int getDownImageResId();

        RefreshType getPullMode();

        String getTimePrefixString();
    }

    public enum RefreshType
    {
        PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH
    }

    public interface OnRefreshListener
    {
        void onRefresh();
    }

    /** Modes: 1 header (pull down), 2 footer (pull up), 3 both. */
    static final int MODE_PULL_DOWN_TO_REFRESH = 1;
    static final int MODE_PULL_UP_TO_REFRESH = 2;
    static final int MODE_BOTH = 3;

    /**
     * Divides the finger's travel, so a 120-pixel drag scrolls the layout 60 pixels.
     */
    private static final float FRICTION = 2.0f;
    /**
     * PULL_TO_REFRESH also serves as the idle state, which is how onRefreshComplete tells that no
     * refresh is under way.
     */
    private static final int PULL_TO_REFRESH = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;

    protected T refreshableView;

    private final int touchSlop;
    private int mode;
    /**
     * In MODE_BOTH this starts on the pull-down side and is reset at the start of each drag. It
     * selects the layout that pullEvent updates and the direction setRefreshingInternal scrolls.
     */
    private int currentMode;
    private int state = PULL_TO_REFRESH;
    private boolean disableScrollingWhileRefreshing = true;
    private boolean isBeingDragged;
    /**
     * initialMotionY is the down point that each pull distance is measured from. lastMotionX/Y
     * hold the down point, and during a drag lastMotionY holds the latest finger Y.
     */
    private float initialMotionY, lastMotionX, lastMotionY;
    private LoadingLayout headerLayout, footerLayout;
    /**
     * Serves as both the state threshold and the scroll distance for either side.
     */
    private int headerHeight;
    private OnRefreshListener onRefreshListener;

    public PullToRefreshBase(Context context)
    {
        this(context, null, 0);
    }

    public PullToRefreshBase(Context context, int mode)
    {
        this(context, null, mode);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    private PullToRefreshBase(Context context, AttributeSet attrs, int mode)
    {
        super(context, attrs);
        // 0 means the mode is taken from the config in init().
        this.mode = mode;
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Builds the refreshable view and the loading layouts; call once the config is set.
     */
    public void init()
    {
        // A second call returns here, so the views are built only once.
        if (refreshableView != null)
        {
            return;
        }
        IPullToRefreshConfig config = getPullToRefreshConfig();
        if (mode == 0)
        {
            // A null pull mode, like PULL_DOWN_TO_REFRESH, falls through to mode 1.
            RefreshType type = config.getPullMode();
            mode = type == RefreshType.PULL_UP_TO_REFRESH ? MODE_PULL_UP_TO_REFRESH
                    : type == RefreshType.BOTH ? MODE_BOTH : MODE_PULL_DOWN_TO_REFRESH;
        }
        // Both-sides mode begins on the header side until a drag picks a side.
        currentMode = mode == MODE_BOTH ? MODE_PULL_DOWN_TO_REFRESH : mode;

        // The layout's attributes are gone by now (init runs after inflation), so none are passed.
        refreshableView = createRefreshableView(getContext(), null);
        // Height 0 with weight 1 gives the list all the space the loading layouts leave.
        addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        if (mode == MODE_PULL_DOWN_TO_REFRESH || mode == MODE_BOTH)
        {
            headerLayout = new LoadingLayout(getContext(), config);
            // Index 0 puts the header above the list.
            addView(headerLayout, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            // Measured with no size limit because nothing has been laid out yet.
            headerHeight = measureHeight(headerLayout);
        }
        if (mode == MODE_PULL_UP_TO_REFRESH || mode == MODE_BOTH)
        {
            footerLayout = new LoadingLayout(getContext(), config);
            addView(footerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            // When a footer exists, its height replaces the header's, so in MODE_BOTH the footer's
            // height serves both sides.
            headerHeight = measureHeight(footerLayout);
        }
        // The loading layouts sit just outside the visible area until pulled in.
        setPadding(0, headerLayout != null ? -headerHeight : 0, 0,
                footerLayout != null ? -headerHeight : 0);
    }

    private static int measureHeight(View view)
    {
        // Returns the height the view asks for when nothing bounds it.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return view.getMeasuredHeight();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract IPullToRefreshConfig getPullToRefreshConfig();

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public final T getRefreshableView()
    {
        return refreshableView;
    }

    public final int getMode()
    {
        return mode;
    }

    /** The side being pulled or refreshing now: 1 header, 2 footer. */
    protected final int getCurrentMode()
    {
        return currentMode;
    }

    protected final LoadingLayout getHeaderLayout()
    {
        return headerLayout;
    }

    protected final LoadingLayout getFooterLayout()
    {
        return footerLayout;
    }

    protected final int getHeaderHeight()
    {
        return headerHeight;
    }

    public final void setOnRefreshListener(OnRefreshListener listener)
    {
        onRefreshListener = listener;
    }

    public final void setDisableScrollingWhileRefreshing(boolean disable)
    {
        disableScrollingWhileRefreshing = disable;
    }

    public final boolean isRefreshing()
    {
        return state == REFRESHING;
    }

    /**
     * Ends the refresh; with updateTime the loading layouts show now as the last refresh time.
     */
    public final void onRefreshComplete(boolean updateTime)
    {
        // Only the idle state returns early; the release and refreshing states both reset.
        if (state == PULL_TO_REFRESH)
        {
            return;
        }
        if (updateTime)
        {
            // Formats the current time as year-month-day hour:minute on a 24-hour clock, and both
            // layouts get the same string.
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
            if (headerLayout != null)
            {
                headerLayout.setRefreshTime(now);
            }
            if (footerLayout != null)
            {
                footerLayout.setRefreshTime(now);
            }
        }
        resetHeader();
    }

    public void setPullLabel(String pullLabel)
    {
        if (headerLayout != null)
        {
            headerLayout.setPullLabel(pullLabel);
        }
        if (footerLayout != null)
        {
            footerLayout.setPullLabel(pullLabel);
        }
    }

    public void setReleaseLabel(String releaseLabel)
    {
        if (headerLayout != null)
        {
            headerLayout.setReleaseLabel(releaseLabel);
        }
        if (footerLayout != null)
        {
            footerLayout.setReleaseLabel(releaseLabel);
        }
    }

    public void setRefreshingLabel(String refreshingLabel)
    {
        if (headerLayout != null)
        {
            headerLayout.setRefreshingLabel(refreshingLabel);
        }
        if (footerLayout != null)
        {
            footerLayout.setRefreshingLabel(refreshingLabel);
        }
    }

    /** Shows the refreshing state; with doScroll the pulled side's layout is scrolled into view. */
    protected void setRefreshingInternal(boolean doScroll)
    {
        // Both layouts switch to the spinner, whichever side is on screen.
        state = REFRESHING;
        if (headerLayout != null)
        {
            headerLayout.refreshing();
        }
        if (footerLayout != null)
        {
            footerLayout.refreshing();
        }
        if (doScroll)
        {
            // A pull up scrolls by a positive amount to show the footer below, and a pull down
            // scrolls by a negative amount to show the header above.
            smoothScrollTo(currentMode == MODE_PULL_UP_TO_REFRESH ? headerHeight : -headerHeight);
        }
    }

    /** Back to the idle state with the loading layouts out of view. */
    protected void resetHeader()
    {
        state = PULL_TO_REFRESH;
        isBeingDragged = false;
        if (headerLayout != null)
        {
            headerLayout.reset();
        }
        if (footerLayout != null)
        {
            footerLayout.reset();
        }
        // Scrolling to 0 hides both loading layouts behind the negative padding again.
        smoothScrollTo(0);
    }

    protected final void setHeaderScroll(int y)
    {
        scrollTo(0, y);
    }

    /** Moves the content offset to y (negative shows the header); done at once. */
    protected final void smoothScrollTo(int y)
    {
        // Skips the scroll when the offset is already y.
        if (getScrollY() != y)
        {
            setHeaderScroll(y);
        }
    }

    private boolean isReadyForPull()
    {
        switch (mode)
        {
        case MODE_PULL_DOWN_TO_REFRESH:
            return isReadyForPullDown();
        case MODE_PULL_UP_TO_REFRESH:
            return isReadyForPullUp();
        case MODE_BOTH:
            // Either edge is enough here; the move handler then matches the direction to the right
            // edge.
            return isReadyForPullUp() || isReadyForPullDown();
        default:
            return false;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (refreshableView == null)
        {
            return false;
        }
        // While refreshing with scrolling disabled, every gesture is taken away from the children,
        // so the content cannot scroll.
        if (isRefreshing() && disableScrollingWhileRefreshing)
        {
            return true;
        }
        int action = event.getAction();
        // A gesture that ended without a pull stays with the children.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
        {
            isBeingDragged = false;
            return false;
        }
        // Once a drag is running, later moves go straight to this view's onTouchEvent.
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged)
        {
            return true;
        }
        switch (action)
        {
        case MotionEvent.ACTION_MOVE:
            if (isReadyForPull())
            {
                float y = event.getY();
                float dy = y - lastMotionY;
                float absDy = Math.abs(dy);
                // A pull starts only on a mainly vertical move past the touch slop.
                if (absDy > touchSlop && absDy > Math.abs(event.getX() - lastMotionX))
                {
                    if ((mode == MODE_PULL_DOWN_TO_REFRESH || mode == MODE_BOTH) && dy > 0
                            && isReadyForPullDown())
                    {
                        // initialMotionY stays at the down point, so the first distance pullEvent
                        // measures includes the slop.
                        lastMotionY = y;
                        isBeingDragged = true;
                        currentMode = MODE_PULL_DOWN_TO_REFRESH;
                    }
                    else if ((mode == MODE_PULL_UP_TO_REFRESH || mode == MODE_BOTH) && dy < 0
                            && isReadyForPullUp())
                    {
                        lastMotionY = y;
                        isBeingDragged = true;
                        currentMode = MODE_PULL_UP_TO_REFRESH;
                    }
                }
            }
            break;
        case MotionEvent.ACTION_DOWN:
            if (isReadyForPull())
            {
                // The down point is recorded only at an edge. Otherwise the old values stay, and
                // no drag can start until isReadyForPull holds.
                lastMotionY = initialMotionY = event.getY();
                lastMotionX = event.getX();
                isBeingDragged = false;
            }
            break;
        }
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        if (refreshableView == null)
        {
            return false;
        }
        if (isRefreshing() && disableScrollingWhileRefreshing)
        {
            return true;
        }
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // Taking the down here, when no child took it, keeps the later moves of the gesture
            // coming to this view.
            if (isReadyForPull())
            {
                lastMotionY = initialMotionY = event.getY();
                return true;
            }
            return false;
        case MotionEvent.ACTION_MOVE:
            // Moves act only after onInterceptTouchEvent has set isBeingDragged.
            if (isBeingDragged)
            {
                lastMotionY = event.getY();
                pullEvent();
                return true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (isBeingDragged)
            {
                isBeingDragged = false;
                // A refresh starts only if the pull passed the threshold and a listener is set;
                // otherwise the layout just scrolls back.
                if (state == RELEASE_TO_REFRESH && onRefreshListener != null)
                {
                    // The state is set to refreshing before the listener runs, so a listener that
                    // calls onRefreshComplete at once finds a refresh to end.
                    setRefreshingInternal(true);
                    onRefreshListener.onRefresh();
                }
                else
                {
                    smoothScrollTo(0);
                }
                return true;
            }
            break;
        }
        return false;
    }

    /** Follows the finger at half its distance and flips the label at the layout's height. */
    private void pullEvent()
    {
        int newHeight;
        if (currentMode == MODE_PULL_UP_TO_REFRESH)
        {
            // Pull up: with the down point at y=500 and the finger at 380, max(120, 0) / 2 = 60, a
            // positive scroll that shows the footer. Moving below 500 clamps the scroll to 0.
            newHeight = Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION);
        }
        else
        {
            // Pull down: with the down point at 100 and the finger at 260, min(-160, 0) / 2 = -80,
            // which scrolls the header into view.
            newHeight = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
        }
        setHeaderScroll(newHeight);

        LoadingLayout layout = currentMode == MODE_PULL_UP_TO_REFRESH ? footerLayout : headerLayout;
        // At a zero offset the state is left unchanged.
        if (newHeight != 0 && layout != null)
        {
            // With headerHeight 60, an offset of -80 passes the threshold and switches to release.
            // Coming back to 60 or less switches back to pull.
            if (state == PULL_TO_REFRESH && headerHeight < Math.abs(newHeight))
            {
                state = RELEASE_TO_REFRESH;
                layout.releaseToRefresh();
            }
            else if (state == RELEASE_TO_REFRESH && headerHeight >= Math.abs(newHeight))
            {
                state = PULL_TO_REFRESH;
                layout.pullToRefresh();
            }
        }
    }
}
