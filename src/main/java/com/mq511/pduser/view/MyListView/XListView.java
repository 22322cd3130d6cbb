/*
 * Adds pull gestures to a ListView by resizing two rows of its own: the header row's layout height
 * and the footer content's bottom padding both follow the finger in onTouchEvent, scaled down by
 * PULL_RATIO. On release the touch handler decides whether to start a refresh or a load and snaps
 * both back. startRefresh and startLoadMore set busy flags that setHeaderShown, setFooterPull and
 * later pulls respect until stopRefresh or stopLoadMore clears them.
 */
package com.mq511.pduser.view.MyListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mq511.pduser.R;

/**
 * A ListView with a pull-down refresh header (always row 0, so item rows start at position 1)
 * and a load-more footer (last row). Pulling the top down past the header's height and letting go
 * calls onRefresh; pulling the bottom up past a short distance, or tapping the footer, calls
 * onLoadMore. Both spinners stay until stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** The header follows the finger at 1/1.8 of its distance. */
    private static final float PULL_RATIO = 1.8f;
    /** Footer pull (px) past which a release loads more. */
    private static final int PULL_LOAD_DISTANCE = 50;

    private IXListViewListener mListener;
    /**
     * -1 means no previous Y; set on down and reset on every other non-move action, so a move with
     * no down before it starts from its own position.
     */
    private float mLastY = -1;
    /**
     * Set once a move has resized header or footer; it decides whether the release is turned into
     * a cancel.
     */
    private boolean mPulled;

    private final LinearLayout mHeaderView;
    private final View mHeaderContent;
    private final ImageView mHeaderArrow;
    private final ProgressBar mHeaderProgress;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    /**
     * Full height of the header content in px: a pull past it arms the refresh, and it is the
     * height held while refreshing.
     */
    private final int mHeaderContentHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;

    private final View mFooterView;
    private final View mFooterContent;
    private final ProgressBar mFooterProgress;
    private final TextView mFooterHint;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    /**
     * Keeps a second setAdapter call from adding the footer again.
     */
    private boolean mFooterAdded;
    /**
     * Current pulled-up distance in px; 0 when the footer is at rest.
     */
    private int mFooterPull;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progress);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mHeaderContentHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
        // The header row's height is the shown part of the header; 0 until pulled.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 0));
        // Not selectable and with no data, so the header never acts as a clickable item.
        addHeaderView(mHeaderView, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progress);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
        // The footer shows nothing until setPullLoadEnable(true).
        mFooterContent.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Added here so that it stays the last row.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Clears a running load, so re-enabling shows the footer at rest even when
            // stopLoadMore was never called.
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            showFooterLoading(false);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        } else {
            mFooterContent.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
            // setOnClickListener makes a view clickable even when given null, hence clickability
            // is switched off afterwards.
            mFooterView.setClickable(false);
        }
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            // The flag is cleared first so that setHeaderShown also resets the arrow and hint to
            // their normal state.
            setHeaderShown(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            showFooterLoading(false);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(getResources().getString(R.string.xlistview_header_last_time) + time);
    }

    private void startRefresh() {
        mPullRefreshing = true;
        // Arrow, spinner and hint are set here because setHeaderShown leaves them alone while
        // mPullRefreshing is set.
        mHeaderArrow.setVisibility(View.INVISIBLE);
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderHint.setText(R.string.xlistview_hint_loading);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // A tap or pull while loading is off or already running is ignored, so onLoadMore is not
        // called twice for one load.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        showFooterLoading(true);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int getHeaderShown() {
        return mHeaderView.getLayoutParams().height;
    }

    /** Shows height px of the header and, unless refreshing, the matching arrow and hint. */
    private void setHeaderShown(int height) {
        // An upward drag can ask for a negative height; it is clamped to 0.
        height = Math.max(height, 0);
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
        lp.height = height;
        mHeaderView.setLayoutParams(lp);
        if (!mPullRefreshing) {
            // Example: with a 60 px content height, 61 px shows the flipped arrow and the release
            // hint, 60 px still the normal ones.
            boolean ready = height > mHeaderContentHeight;
            mHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderArrow.setRotation(ready ? 180 : 0);
            mHeaderProgress.setVisibility(View.INVISIBLE);
            mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready
                    : R.string.xlistview_header_hint_normal);
        }
    }

    /** The footer's bottom padding is the pulled-up distance. */
    private void setFooterPull(int pull) {
        mFooterPull = Math.max(pull, 0);
        // Padding under the content lifts it from the list's bottom edge by the pulled distance.
        mFooterContent.setPadding(0, 0, 0, mFooterPull);
        if (!mPullLoading) {
            // Past 50 px the hint says a release loads more; the release code tests the same
            // threshold.
            mFooterHint.setText(mFooterPull > PULL_LOAD_DISTANCE ? R.string.xlistview_footer_hint_ready
                    : R.string.xlistview_footer_hint_normal);
        }
    }

    private void showFooterLoading(boolean loading) {
        mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        mFooterHint.setText(loading ? R.string.xlistview_hint_loading
                : R.string.xlistview_footer_hint_normal);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            mPulled = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mLastY == -1) {
                mLastY = ev.getRawY();
            }
            // Measured in raw screen pixels, so the list's own scrolling does not change it;
            // positive means the finger moved down.
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // Header pull only while row 0 is on screen and either the header already shows or the
            // finger moves down, so an upward move can shrink it again. Example: an 18 px downward
            // move adds 18 / 1.8 = 10 px of header.
            if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                    && (getHeaderShown() > 0 || deltaY > 0)) {
                setHeaderShown(getHeaderShown() + (int) (deltaY / PULL_RATIO));
                // Keeps the list pinned at its top while the header grows.
                setSelection(0);
                mPulled = true;
            } else if (mEnablePullLoad && !mPullLoading
                    && getLastVisiblePosition() == getCount() - 1
                    && (mFooterPull > 0 || deltaY < 0)) {
                // Only with the last row visible and no load running; moving up makes deltaY
                // negative and grows the pull, e.g. 90 px up adds 50 px, not yet past
                // PULL_LOAD_DISTANCE.
                setFooterPull(mFooterPull - (int) (deltaY / PULL_RATIO));
                mPulled = true;
            }
            break;
        default:
            // Every other action, up and cancel among them, ends the pull.
            mLastY = -1;
            if (getHeaderShown() > 0) {
                // A release with more than the full header in view starts a refresh; one made
                // during a refresh does not start another.
                if (mEnablePullRefresh && !mPullRefreshing && getHeaderShown() > mHeaderContentHeight) {
                    startRefresh();
                }
                // While refreshing the header stays fully in view.
                setHeaderShown(mPullRefreshing ? mHeaderContentHeight : 0);
            }
            if (mFooterPull > 0) {
                // Loads only when pulled past 50 px; the footer snaps back either way.
                if (mFooterPull > PULL_LOAD_DISTANCE) {
                    startLoadMore();
                }
                setFooterPull(0);
            }
            if (mPulled) {
                // A pull is no tap: the list must not click the row under the finger.
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
            break;
        }
        // The list still gets every event, so its normal scrolling and clicks go on alongside the
        // pull handling.
        return super.onTouchEvent(ev);
    }
}
