/*
 * Keeps at most one progress dialog in a static field and runs every show and close on the main
 * thread, so calls made from worker threads are queued there in the order they were made.
 */
package com.mq511.pduser.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** One global modal spinner. dismiss() is safe when nothing shows, and from any thread. */
public class LoadingDialog {

    /**
     * Bound to the main looper; runnables posted from one thread run in the order they were
     * posted, so a show followed by a dismiss ends closed.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ProgressDialog dialog;

    public static void show(Context context) {
        show(context, "加载中...");
    }

    public static void show(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Closing first means a second show replaces the first dialog instead of leaving
                // it on screen with no reference to it.
                close();
                dialog = new ProgressDialog(context);
                dialog.setMessage(msg);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    public static void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    private static void close() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // The window it belonged to is already gone.
            }
            // Cleared even when dismiss threw, so a later close does nothing.
            dialog = null;
        }
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
