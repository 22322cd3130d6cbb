// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss): see README.md, "Stand-ins".
package com.alibaba.sdk.android.oss.util;

import android.util.Log;

/** Debug log of the OSS calls, off until enableLog(). */
public class OSSLog {
    private static volatile boolean enabled;

    public static void enableLog() { enabled = true; }

    public static void logD(String msg) {
        if (enabled) {
            Log.d("OSS", msg);
        }
    }
}
