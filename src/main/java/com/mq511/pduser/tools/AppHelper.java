/*
 * Static device helpers: a device identifier with a fallback, status bar colouring, and opening
 * the dialer. Each method works through the Context or Activity it is given.
 */
package com.mq511.pduser.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class AppHelper {

    /** The device id, or the Android id where the phone gives none (or refuses it). */
    public static String getIMEI(Context context) {
        String id = null;
        // getDeviceId can throw SecurityException when the phone-state permission is missing.
        // Catching it leaves id null, so the Android id fallback below runs.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // isEmpty also counts a blank string as missing, so a device id made only of whitespace
        // also falls back to the Android id.
        if (StringUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    public static void setBarColor(Activity activity, int colorRes) {
        // Window.setStatusBarColor needs API 21 or later. colorRes is a colour resource id, which
        // is resolved to a colour here.
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    /** Opens the dialer with the number. */
    public static void jumpTocall(Context context, String phone) {
        if (StringUtils.isEmpty(phone)) {
            return;
        }
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call, so
        // it needs no call permission.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK lets a Context that is not an Activity, such as the application context, start
        // the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
