// Stand-in for the Metaio AR SDK (com.metaio.sdk): see README.md, "Stand-ins".
package com.metaio.sdk;

import android.util.Log;

/** The SDK's debug log, written to the Android log under "Metaio" once enabled. */
public class MetaioDebug {
    private static volatile boolean enabled;

    public static void enableLogging(boolean enable) { enabled = enable; }

    public static void log(String msg) { log(Log.DEBUG, msg); }

    public static void log(int level, String msg) {
        if (enabled) {
            Log.println(level, "Metaio", msg);
        }
    }

    public static void printStackTrace(int level, Throwable e) {
        log(level, Log.getStackTraceString(e));
    }
}
