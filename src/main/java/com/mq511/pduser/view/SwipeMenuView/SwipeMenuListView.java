/*
 * Makes rows swipeable by wrapping the caller's adapter: MenuAdapter puts each content view inside
 * a MenuRow, which also holds the menu the creator built for it. dispatchTouchEvent sees every
 * gesture before the list does; it picks the row under the down point, turns a mostly horizontal
 * drag past the touch slop into a swipe that moves that row, and on release snaps it open or
 * closed. mOpenRow, the single row left open, is shared by the touch code, the menu buttons and
 * getView, and each clears it when that row closes.
 */
package com.mq511.pduser.view.SwipeMenuView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView whose rows slide sideways: swiping a row to the left pulls in the menu the creator
 * made for it from the right edge; released past half the menu's width it stays open, otherwise
 * it closes. Tapping a menu item closes the row and calls onMenuItemClick(position, menu, index);
 * a touch on another row only closes the open one.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    /**
     * Distance in px a finger may move before it counts as a drag, taken from the system
     * configuration.
     */
    private final int mTouchSlop;
    /**
     * Down point of the gesture and the touched row's offset at that moment; the drag is measured
     * from the down point.
     */
    private float mDownX, mDownY, mStartOffset;
    /**
     * Row under the down point, or null when no row is there or that child is not a MenuRow.
     */
    private MenuRow mTouchRow;
    private MenuRow mOpenRow;
    private boolean mSwiping;
    /**
     * Set when the down only closed another row; the rest of that gesture is swallowed.
     */
    private boolean mIgnoreGesture;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A row of the old adapter is no longer tracked as open.
        mOpenRow = null;
        // Rows build their menus when they are created, so setMenuCreator has to come before the
        // first rows are made.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private MenuRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition gives an adapter position while children are indexed from the first
        // visible one: position 12 with 10 first visible is child 2.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            mIgnoreGesture = false;
            mTouchRow = rowAt(mDownX, mDownY);
            // A down anywhere but on the open row closes that row and consumes the whole gesture,
            // so it neither scrolls nor clicks.
            if (mOpenRow != null && mOpenRow != mTouchRow) {
                mOpenRow.setOffset(0);
                mOpenRow = null;
                mIgnoreGesture = true;
                return true;
            }
            // Starting from the current offset lets an open row be dragged further or back towards
            // closed.
            mStartOffset = mTouchRow != null ? mTouchRow.getOffset() : 0;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mIgnoreGesture) {
                return true;
            }
            float dx = ev.getX() - mDownX;
            // A swipe starts at most once per gesture, on a row with a non-empty menu, when the
            // horizontal drag exceeds both the slop and the vertical drag. With a slop of 16, dx
            // -20 and dy 5 start a swipe; dx -20 and dy 25 do not.
            if (!mSwiping && mTouchRow != null && mTouchRow.menuWidth > 0
                    && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                mSwiping = true;
                // The list and the row's views stop following this gesture.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                // Sent through super so the list ends its own scroll or press; later moves of this
                // gesture skip super through the return below.
                super.dispatchTouchEvent(cancel);
                // The copy from obtain goes back to the pool once dispatched.
                cancel.recycle();
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onSwipeStart(mTouchRow.position);
                }
            }
            if (mSwiping) {
                // Offset is held between -menuWidth and 0: with menuWidth 200 and start 0, dx -150
                // gives -150, dx -260 gives -200 and dx 40 gives 0; from open (-200), dx 40 gives
                // -160.
                mTouchRow.setOffset(Math.max(-mTouchRow.menuWidth, Math.min(0, mStartOffset + dx)));
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mIgnoreGesture) {
                return true;
            }
            if (mSwiping) {
                mSwiping = false;
                // More than half the menu showing opens it fully: -150 against a 200 px menu
                // opens, -90 closes.
                boolean open = mTouchRow.getOffset() < -mTouchRow.menuWidth / 2f;
                mTouchRow.setOffset(open ? -mTouchRow.menuWidth : 0);
                // Only the released row can be open here, since a down on any other row already
                // closed it.
                mOpenRow = open ? mTouchRow : null;
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onSwipeEnd(mTouchRow.position);
                }
                // A swipe's release is consumed, so the list sees no up and fires no click.
                return true;
            }
            break;
        }
        // Gestures that are not swipes reach the list as usual, so taps get to content and menu
        // items.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A row: the menu at the right edge, pushed out of view, under the adapter's content view.
     * Both slide together by the offset (from 0 closed to -menuWidth open).
     */
    private class MenuRow extends FrameLayout {
        /**
         * Built once per row object, not per position.
         */
        final SwipeMenu menu = new SwipeMenu();
        final LinearLayout menuView;
        /**
         * Sum of the item widths in px; 0 when there is no creator or it added nothing, and then
         * the row never swipes.
         */
        final int menuWidth;
        View content;
        /**
         * Adapter position last bound by getView; it is what the listeners receive.
         */
        int position;

        MenuRow(Context context) {
            super(context);
            if (mMenuCreator != null) {
                mMenuCreator.create(menu);
            }
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            int width = 0;
            for (int i = 0; i < items.size(); i++) {
                menuView.addView(createItemView(context, items.get(i), i),
                        new LinearLayout.LayoutParams(items.get(i).getWidth(),
                                LinearLayout.LayoutParams.MATCH_PARENT));
                width += items.get(i).getWidth();
            }
            menuWidth = width;
            // Gravity.RIGHT lines the menu up with the row's right edge; setOffset then pushes it
            // out by its own width.
            addView(menuView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, Gravity.RIGHT));
            // Places the menu just past the right edge before any content is set.
            setOffset(0);
        }

        private View createItemView(Context context, SwipeMenuItem item, final int index) {
            LinearLayout itemView = new LinearLayout(context);
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            // Each item is a vertical stack, icon above title, each optional, centred on the
            // item's background.
            itemView.setBackground(item.getBackground());
            Drawable icon = item.getIcon();
            if (icon != null) {
                ImageView iconView = new ImageView(context);
                iconView.setImageDrawable(icon);
                itemView.addView(iconView);
            }
            if (item.getTitle() != null) {
                TextView titleView = new TextView(context);
                titleView.setText(item.getTitle());
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                titleView.setTextColor(item.getTitleColor());
                titleView.setGravity(Gravity.CENTER);
                itemView.addView(titleView);
            }
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row closes before the listener runs, so the listener sees it closed.
                    setOffset(0);
                    if (mOpenRow == MenuRow.this) {
                        mOpenRow = null;
                    }
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                }
            });
            return itemView;
        }

        void setContent(View view) {
            // getView hands back the same view when the inner adapter reused it; removing and
            // re-adding it would be wasted work.
            if (content == view) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            content = view;
            // Added after menuView, so the content draws on top of the menu and covers it while
            // closed.
            addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }

        float getOffset() {
            // The offset is the content's translation; with no content it is 0.
            return content == null ? 0 : content.getTranslationX();
        }

        void setOffset(float offset) {
            if (content != null) {
                content.setTranslationX(offset);
            }
            // Closed, the menu sits at +menuWidth, just outside the right edge; open, offset
            // -menuWidth puts it at 0, fully in view, with the content slid left by the same
            // amount.
            menuView.setTranslationX(menuWidth + offset);
        }
    }

    /** Wraps each of the adapter's views in a MenuRow; everything else is the adapter's. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass through, so a recycled MenuRow's content is of the type the inner
            // adapter expects to reuse.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the inner adapter, so its notifyDataSetChanged reaches the
            // list.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every view this adapter returns is a MenuRow, so a recycled view can be cast.
            MenuRow row = (MenuRow) convertView;
            if (row == null) {
                row = new MenuRow(parent.getContext());
            }
            // The old content is offered for reuse; on a new row it is null and the inner adapter
            // makes a fresh view.
            row.setContent(mAdapter.getView(position, row.content, parent));
            row.position = position;
            // A reused row starts closed.
            if (mOpenRow == row) {
                // Otherwise the next down on another row would be swallowed to close a row that
                // already shows closed.
                mOpenRow = null;
            }
            row.setOffset(0);
            return row;
        }
    }
}
