/*
 * Draws the bar in ProgressBar's horizontal style, then writes the integer percentage of progress
 * over max, centred, on top of it.
 */
package com.mq511.pduser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with the percentage (progress of max) written in its middle.
 */
public class MyProgress extends ProgressBar {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyProgress(Context context) {
        this(context, null);
    }

    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        mTextPaint.setColor(0xFF333333);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Computed in long so 100 times the progress cannot overflow; e.g. progress 30 of max 120
        // gives 3000 / 120 = 25. A max of 0 shows 0 % instead of dividing by zero.
        int percent = getMax() > 0 ? (int) (100L * getProgress() / getMax()) : 0;
        // ascent is negative, so this centres the glyph box vertically: ascent -10 and descent 3
        // on a 40 px bar give baseline 20 + 3.5 = 23.5.
        float baseline = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(percent + "%", getWidth() / 2f, baseline, mTextPaint);
    }
}
