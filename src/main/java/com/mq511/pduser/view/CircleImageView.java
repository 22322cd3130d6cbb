/*
 * Draws the image through a circular clip, then strokes a white ring over the circle's edge.
 * onDraw rebuilds the clip path from the current size on every pass, so a change of size needs no
 * extra handling.
 */
package com.mq511.pduser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView cut to the largest centred circle, with a thin white ring around it.
 */
public class CircleImageView extends ImageView {

    private final Path mClip = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(0xFFFFFFFF);
        // The stroke is 2 dp converted to pixels, for example 6 px at density 3.
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the shorter side, so a 200x120 view gets a circle of radius 60
        // centred at 100,60, and its sides stay empty.
        float radius = Math.min(cx, cy);
        mClip.reset();
        mClip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
        // The ring is drawn after restore, so it is outside the clip. It is inset by half the
        // stroke width, so the whole line stays inside the view.
        canvas.drawCircle(cx, cy, radius - mBorderPaint.getStrokeWidth() / 2, mBorderPaint);
    }
}
