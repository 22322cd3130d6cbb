package com.mq511.pduser.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

/** Screen sizes and dp to px. */
public class DensityTool {

    public static int dipTopx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the status bar: the top of the window's visible frame. */
    public static int getSbarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }
}
