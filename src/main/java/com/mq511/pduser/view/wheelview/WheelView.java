/*
 * Draws the adapter's items as a wheel five rows tall and turns it by touch. onTouchEvent adds
 * finger movement to dragOffset and turns one item for each half item height of it. turn goes
 * through setCurrentItem, the only place currentItem is assigned and the only place listeners are
 * called. onDraw reads currentItem and dragOffset to place the rows, which is why every handled
 * touch ends with invalidate. setAdapter clears the drag but leaves currentItem as it was.
 */
package com.mq511.pduser.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the adapter's items: the current item sits in the middle between two lines,
 * with its neighbours above and below. Dragging turns the wheel one item per item height; a tap
 * above or below the middle moves to the tapped item. A cyclic wheel wraps around at both ends.
 * Every change of the current item goes to the changing listeners.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    private static final int COLOR_CURRENT = 0xFF222222;
    private static final int COLOR_OTHER = 0xFF999999;
    private static final int COLOR_LINE = 0xFFDDDDDD;

    private WheelAdapter adapter;
    private boolean cyclic;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;
    private final int touchSlop;
    /**
     * downY is where the gesture began and lastY the previous event's y. dragOffset is the pixel
     * shift of the drawn rows not yet turned into an item step; after each move it stays within
     * half an item height.
     */
    private float downY, lastY, dragOffset;
    /**
     * Set once the finger has moved more than touchSlop from downY; on ACTION_UP it separates a
     * drag from a tap.
     */
    private boolean dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(18 * scaled);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(COLOR_LINE);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // The item height is 40 dp in pixels: at density 2 that is 80 px, so onMeasure asks for
        // 400 px plus padding.
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The old offset belongs to the old items. requestLayout lets the width follow the new
        // adapter's maximum length.
        dragOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise. */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // The double modulo maps negatives into range: with 10 items, -1 gives (-1 % 10 + 10)
            // % 10 = 9, and 12 gives 2.
            index = (index % count + count) % count;
        }
        if (index != currentItem) {
            // Listeners get the old and the new index; by the time they run, currentItem already
            // holds the new one.
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** The item text at index, wrapped on a cyclic wheel; null when there is none. */
    private String itemText(int index) {
        int count = itemsCount();
        if (count == 0) {
            return null;
        }
        if (cyclic) {
            index = (index % count + count) % count;
        }
        // On a wheel that is not cyclic, indexes past either end give null, so onDraw leaves those
        // rows empty near the first and last items.
        return index >= 0 && index < count ? adapter.getItem(index) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
        // The width allows one text size per character of the longest item, with a minimum of 4
        // characters. For example, a 36 px text size and a maximum length of 6 give 216 px plus
        // padding. resolveSize then applies the parent's limits.
        int width = (int) (Math.max(maxLength, 4) * textPaint.getTextSize()) + getPaddingLeft()
                + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        // ascent is negative, so this moves the baseline down by half the glyph height, and each
        // row's text is centred on its y instead of sitting on it.
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
        // This draws three rows on each side of the centre, one more than the five visible rows
        // hold, so a row sliding in during a drag is already drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = itemText(currentItem + i);
            if (text != null) {
                textPaint.setColor(i == 0 ? COLOR_CURRENT : COLOR_OTHER);
                // Row i sits i item heights from the centre, shifted by dragOffset, so the rows
                // follow the finger between steps.
                canvas.drawText(text, centerX, centerY + i * itemHeight + dragOffset + textOffset, textPaint);
            }
        }
    }

    /** Turns by delta items; stops at the ends of a wheel that is not cyclic. */
    private boolean turn(int delta) {
        int target = currentItem + delta;
        if (!cyclic) {
            // Clamping first makes a turn past an end land on the first or last item;
            // setCurrentItem would ignore an out-of-range index.
            target = Math.max(0, Math.min(itemsCount() - 1, target));
        }
        int before = currentItem;
        setCurrentItem(target);
        // Returns false when the item did not change, at an end of a wheel that is not cyclic;
        // onTouchEvent uses this to stop the drag there.
        return currentItem != before;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, the event goes to View's default handling instead of being consumed here.
        if (itemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = lastY = y;
            dragged = false;
            if (getParent() != null) {
                // Keeps a scrolling parent from taking over the vertical gesture while the wheel
                // is being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            dragOffset += y - lastY;
            lastY = y;
            if (Math.abs(y - downY) > touchSlop) {
                dragged = true;
            }
            // Moving the finger down brings the items above into the middle.
            while (dragOffset > itemHeight / 2f) {
                // Each turn takes a full item height off the offset. With 80 px items, a 100 px
                // drag down turns once and leaves 20 px. At an end the turn fails and the offset
                // drops to 0, which ends the loop and pins the rows in place.
                dragOffset = turn(-1) ? dragOffset - itemHeight : 0;
            }
            while (dragOffset < -itemHeight / 2f) {
                // This is the mirror case for upward drags: 100 px up with 80 px items turns
                // forward once and leaves -20 px.
                dragOffset = turn(1) ? dragOffset + itemHeight : 0;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!dragged) {
                // A tap counts rows from the middle. On a 400 px view with 80 px items, a tap at y
                // = 350 gives round(150 / 80) = 2, two items forward. A tap inside the middle row
                // gives 0, so nothing changes.
                turn(Math.round((y - getHeight() / 2f) / itemHeight));
            }
            // The partial drag left over is dropped, so the rows snap back onto the grid when the
            // finger lifts.
            dragOffset = 0;
            break;
        case MotionEvent.ACTION_CANCEL:
            dragOffset = 0;
            break;
        }
        invalidate();
        // Consuming ACTION_DOWN is what makes the view receive the later MOVE and UP events of the
        // gesture.
        return true;
    }
}
