/*
 * Clips the ImageView's own drawing to a rounded rectangle, rebuilt on every draw from the current
 * size.
 */
package com.mq511.pduser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners (a tenth of its shorter side).
 */
public class RoundImageView extends ImageView {

    private final Path mClip = new Path();
    private final RectF mRect = new RectF();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // E.g. a 200 by 100 px view gets a 10 px corner radius.
        float radius = Math.min(getWidth(), getHeight()) / 10f;
        mRect.set(0, 0, getWidth(), getHeight());
        mClip.reset();
        mClip.addRoundRect(mRect, radius, radius, Path.Direction.CW);
        // save and restore keep the clip to this image; without restore, later drawing on the same
        // canvas would stay clipped.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
