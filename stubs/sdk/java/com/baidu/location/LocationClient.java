// Stand-in for the Baidu location SDK (com.baidu.location): see README.md, "Stand-ins".
// start() and requestLocation() report the position given by the system properties
// pduser.location.lat, pduser.location.lng, pduser.location.street and pduser.location.city
// to the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LocationClient(Context context) { }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) { }

    public void start() {
        requestLocation();
    }

    public void stop() { }

    public int requestLocation() {
        final BDLocation location = current();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }

    /** The position that the settings give. */
    public static BDLocation current() {
        return new BDLocation(
                Double.parseDouble(System.getProperty("pduser.location.lat", "26.5783")),
                Double.parseDouble(System.getProperty("pduser.location.lng", "106.7135")),
                System.getProperty("pduser.location.street", "中华中路"),
                System.getProperty("pduser.location.city", "贵阳市"));
    }
}
