/*
 * Sizes itself to fit mCount dots of radius 3 dp with 6 dp gaps between them, and draws the row
 * centred in its bounds. setCount changes the size, so it requests layout as well as a redraw,
 * while setSeletion only repaints. The selection index is not range-checked, so an index outside 0
 * to count-1 leaves every dot in the normal colour.
 */
package com.mq511.pduser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the selected page's dot in the highlight colour.
 */
public class FlowIndicator extends View {

    private static final int COLOR_SELECTED = 0xFFFF7A00;
    private static final int COLOR_NORMAL = 0xFFCCCCCC;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpace;
    private int mCount;
    private int mSelection;

    public FlowIndicator(Context context) {
        this(context, null);
    }

    public FlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mSpace = 6 * density;
    }

    public void setCount(int count) {
        mCount = count;
        // If the count shrinks, the selection is reset to 0 so the highlight stays on a drawn dot.
        // A selection of 4 with a new count of 3 becomes 0.
        if (mSelection >= count) {
            mSelection = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setSeletion(int index) {
        mSelection = index;
        invalidate();
    }

    private float contentWidth() {
        // For 5 dots at density 2 (radius 6, space 12), the width is 5*12 + 4*12 = 108 px. With 0
        // dots the width is 0, where the formula alone would give a negative width of -space.
        return mCount == 0 ? 0 : mCount * 2 * mRadius + (mCount - 1) * mSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(contentWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
        // resolveSize respects EXACTLY and AT_MOST specs from the parent, so the natural size here
        // is only a request.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // x starts at the first dot's centre: the left margin that centres the row, plus one
        // radius. With a view 200 px wide and content 108 px wide, x starts at 46 + 6 = 52.
        float x = (getWidth() - contentWidth()) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelection ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mSpace;
        }
    }
}
