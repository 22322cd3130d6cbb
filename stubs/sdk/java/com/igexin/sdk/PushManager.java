// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): see README.md, "Stand-ins".
// initialize hands the app's receiver a client id as Getui does: a broadcast with the app's
// Getui action, int extra "action" = 10002 and String extra "clientid". The id is stable for
// the package on this device. No pushes arrive through it; feedback is accepted.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

public class PushManager {
    /** The broadcast action Getui uses for this app (the real SDK adds the app id from the manifest). */
    public static final String ACTION = "com.igexin.sdk.action.pduser";
    public static final int GET_CLIENTID = 10002;

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() { }

    public static PushManager getInstance() { return INSTANCE; }

    public void initialize(Context context) {
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("action", GET_CLIENTID)
                .putExtra("clientid", getClientid(context)));
    }

    /** 32 hex digits derived from the package name and the device's ANDROID_ID. */
    public String getClientid(Context context) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = context.getPackageName() + "/" + (device == null ? "" : device);
        return UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return true;
    }
}
