/*
 * Shows a toast at once, from either text or a string resource. duration goes straight to Toast,
 * so it is expected to be LENGTH_SHORT or LENGTH_LONG.
 */
package com.mq511.pduser.tools;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
