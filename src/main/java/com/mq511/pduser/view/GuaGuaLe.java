package com.mq511.pduser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A scratch card: mText drawn under a grey cover that the finger wipes off along its path. The
 * wiped share is kept on a grid of cells the stroke has covered (the same whatever the drawing
 * back end); when a touch ends with at least FINISH_PERCENT wiped, the cover is removed and the
 * callback is called once.
 */
public class GuaGuaLe extends View {

    public interface CallBack {
        void onFinish();
    }

    private static final int FINISH_PERCENT = 60;
    private static final int COVER_COLOR = 0xFFB8B8B8;

    /** The text under the cover. */
    public String mText = "";

    private CallBack mCallBack;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWipePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mStrokeWidth;
    private Bitmap mCover;
    private Canvas mCoverCanvas;
    private float mLastX, mLastY;
    private boolean mFinished;

    /** Grid of square cells, half a stroke wide; a cell is wiped once its centre is under the stroke. */
    private boolean[] mWiped;
    private int mCols, mRows, mWipedCount;
    private float mCellSize;

    public GuaGuaLe(Context context) {
        this(context, null);
    }

    public GuaGuaLe(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mStrokeWidth = 24 * density;
        // A card added from code (the rebate card) gets no height from a layout: 48dp then.
        setMinimumHeight((int) (48 * density));
        mTextPaint.setColor(0xFFD9251D);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        mWipePaint.setColor(Color.TRANSPARENT);
        mWipePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mWipePaint.setStyle(Paint.Style.STROKE);
        mWipePaint.setStrokeWidth(mStrokeWidth);
        mWipePaint.setStrokeCap(Paint.Cap.ROUND);
        mWipePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setmCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0 || mFinished) {
            return;
        }
        // A new size starts a fresh cover.
        mCover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCoverCanvas = new Canvas(mCover);
        mCoverCanvas.drawColor(COVER_COLOR);
        mCellSize = mStrokeWidth / 2;
        mCols = (int) Math.ceil(w / mCellSize);
        mRows = (int) Math.ceil(h / mCellSize);
        mWiped = new boolean[mCols * mRows];
        mWipedCount = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float baseline = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText == null ? "" : mText, getWidth() / 2f, baseline, mTextPaint);
        if (!mFinished && mCover != null) {
            canvas.drawBitmap(mCover, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFinished || mCover == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            wipe(x, y, x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            wipe(mLastX, mLastY, x, y);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mWipedCount * 100 >= FINISH_PERCENT * mWiped.length) {
                mFinished = true;
                mCover.recycle();
                mCover = null;
                mCoverCanvas = null;
                invalidate();
                if (mCallBack != null) {
                    mCallBack.onFinish();
                }
                return true;
            }
            break;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    /** Clears the cover along the segment and marks the cells its stroke covers. */
    private void wipe(float x0, float y0, float x1, float y1) {
        mCoverCanvas.drawLine(x0, y0, x1, y1, mWipePaint);
        float radius = mStrokeWidth / 2;
        float length = (float) Math.hypot(x1 - x0, y1 - y0);
        int steps = Math.max(1, (int) Math.ceil(length / (mCellSize / 2)));
        for (int s = 0; s <= steps; s++) {
            float px = x0 + (x1 - x0) * s / steps;
            float py = y0 + (y1 - y0) * s / steps;
            int c0 = Math.max(0, (int) ((px - radius) / mCellSize));
            int c1 = Math.min(mCols - 1, (int) ((px + radius) / mCellSize));
            int r0 = Math.max(0, (int) ((py - radius) / mCellSize));
            int r1 = Math.min(mRows - 1, (int) ((py + radius) / mCellSize));
            for (int r = r0; r <= r1; r++) {
                for (int c = c0; c <= c1; c++) {
                    float dx = (c + 0.5f) * mCellSize - px;
                    float dy = (r + 0.5f) * mCellSize - py;
                    int i = r * mCols + c;
                    if (!mWiped[i] && dx * dx + dy * dy <= radius * radius) {
                        mWiped[i] = true;
                        mWipedCount++;
                    }
                }
            }
        }
    }
}
