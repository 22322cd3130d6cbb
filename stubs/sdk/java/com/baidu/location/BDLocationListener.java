// Stand-in for the Baidu location SDK (com.baidu.location): see README.md, "Stand-ins".
package com.baidu.location;

/** Receives the positions that {@link LocationClient} reports. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
