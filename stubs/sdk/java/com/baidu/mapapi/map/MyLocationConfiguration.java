// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): see README.md, "Stand-ins".
package com.baidu.mapapi.map;

/** How the my-location layer shows: mode, direction arrow, custom icon (null for the default). */
public class MyLocationConfiguration {
    public enum LocationMode { NORMAL, FOLLOWING, COMPASS }

    public final LocationMode locationMode;
    public final boolean enableDirection;
    public final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
