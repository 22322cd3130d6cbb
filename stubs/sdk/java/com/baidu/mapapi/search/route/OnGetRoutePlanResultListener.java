// Stand-in for the Baidu route search SDK (com.baidu.mapapi.search.route): see README.md, "Stand-ins".
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
    void onGetWalkingRouteResult(WalkingRouteResult result);
    void onGetTransitRouteResult(TransitRouteResult result);
    void onGetDrivingRouteResult(DrivingRouteResult result);
}
