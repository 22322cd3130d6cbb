/*
 * Static wrappers over android.util.Log. They pass msg through String.valueOf, so a null message
 * is logged as "null" instead of causing a failure.
 */
package com.mq511.pduser.tools;

import android.util.Log;

/** Log wrappers. */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * This variant joins msg and detail with one space, so "load" and "timeout" are logged as
     * "load timeout".
     */
    public static void e(String tag, String msg, String detail) {
        Log.e(tag, msg + " " + detail);
    }
}
