/*
 * Holds state for the whole process: a static instance, the user's session and profile in
 * SharedPreferences, the open screens and the last location fix. onCreate must run before
 * getInstance or any getter is used, because it sets instance and prefs. The location listener
 * writes the public fields and then broadcasts BROADCAST_ACTION_LOCATION so that screens reread
 * them. Every setter commits synchronously, so the value is on disk when the call returns.
 */
package com.mq511.pduser;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.mq511.pduser.service.PollingService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: the user's stored state (preferences "pduser"), the open screens, the location
 * client and the start of the UDP push service.
 */
public class MyApplication extends Application implements SysConstants {

    /** Heartbeat period of the UDP push channel: PollingService sends one heartbeat per start. */
    private static final long POLLING_INTERVAL = 30 * 1000;

    /**
     * Set only in onCreate and null before it, so static callers cannot run before the Application
     * exists.
     */
    private static MyApplication instance;

    /**
     * Holds strong references until release clears it. Adding the same screen twice stores it
     * twice.
     */
    private final List<Activity> activities = new ArrayList<Activity>();
    private SharedPreferences prefs;

    /**
     * mLatitude and mLongitude are 0.0 and mStreet is null until the listener gets its first
     * non-null fix.
     */
    public LocationClient mLocationClient;
    public double mLatitude;
    public double mLongitude;
    public String mStreet;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The shared ImageLoader must be initialised before any displayImage call, such as the
        // ones in AlbumImageAdapter.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null fix keeps the previous coordinates and sends no broadcast.
                if (location == null) {
                    return;
                }
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
                mStreet = location.getStreet();
                // The broadcast goes out only after all three fields are written, so receivers
                // read one consistent fix.
                sendBroadcast(new Intent(BROADCAST_ACTION_LOCATION));
            }
        });
    }

    /**
     * Looks up the running app's own package. The checked exception is rethrown unchecked so
     * callers need no catch.
     */
    public PackageInfo getAppInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Finishes every open screen; the process stays. */
    public void release() {
        // Screens that are already finishing are skipped. The list is cleared afterwards, so a
        // second release finds nothing to finish.
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /** Starts PollingService now and again every {@link #POLLING_INTERVAL}, each start a heartbeat. */
    public void startService() {
        // The same intent is used for the immediate start and for the PendingIntent. With request
        // code 0 and FLAG_UPDATE_CURRENT, a repeated call matches the existing PendingIntent, so
        // setRepeating replaces the earlier alarm instead of adding another.
        Intent intent = new Intent(this, PollingService.class).setAction(PollingService.ACTION);
        startService(intent);
        PendingIntent pending = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device. The first alarm fires 30000 ms from now,
        // because the direct startService above already covered time zero.
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + POLLING_INTERVAL,
                POLLING_INTERVAL, pending);
    }

    /**
     * The defaults 0 and "" stand for "nothing stored", for example before the first login.
     */
    public int getTokenId() { return prefs.getInt("t_id", 0); }
    public void setTokenId(int tokenId) { prefs.edit().putInt("t_id", tokenId).commit(); }

    public String getToken() { return prefs.getString("token", ""); }
    public void setToken(String token) { prefs.edit().putString("token", token).commit(); }

    public int getUserId() { return prefs.getInt("u_id", 0); }
    public void setUserId(int userId) { prefs.edit().putInt("u_id", userId).commit(); }

    public String getPhone() { return prefs.getString("phone", ""); }
    public void setPhone(String phone) { prefs.edit().putString("phone", phone).commit(); }

    public String getNickname() { return prefs.getString("nickname", ""); }
    public void setNickname(String nickname) { prefs.edit().putString("nickname", nickname).commit(); }

    public String getHeadImgS() { return prefs.getString("head_img_s", ""); }
    public void setHeadImgS(String name) { prefs.edit().putString("head_img_s", name).commit(); }

    public String getHeadImgB() { return prefs.getString("head_img_b", ""); }
    public void setHeadImgB(String name) { prefs.edit().putString("head_img_b", name).commit(); }

    public void setInvitCode(String code) { prefs.edit().putString("invit_code", code).commit(); }

    /**
     * Both flags read true until they are set false.
     */
    public boolean isLoadGuide() { return prefs.getBoolean("load_guide", true); }
    public void setLoadGuide(boolean loadGuide) { prefs.edit().putBoolean("load_guide", loadGuide).commit(); }

    public boolean isOne() { return prefs.getBoolean("one", true); }
    public void setOne(boolean one) { prefs.edit().putBoolean("one", one).commit(); }

    public String getRandom() { return prefs.getString("random", ""); }
    public void setRandom(String random) { prefs.edit().putString("random", random).commit(); }
}
