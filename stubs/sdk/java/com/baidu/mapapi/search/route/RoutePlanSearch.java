// Stand-in for the Baidu route search SDK (com.baidu.mapapi.search.route): see README.md, "Stand-ins".
// drivingSearch answers through the listener on the main thread: NO_ERROR with one straight
// route line when both nodes have a point, RESULT_NOT_FOUND otherwise.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() { }

    public static RoutePlanSearch newInstance() { return new RoutePlanSearch(); }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) { this.listener = listener; }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        if (option.from != null && option.from.getLocation() != null
                && option.to != null && option.to.getLocation() != null) {
            result.getRouteLines().add(new DrivingRouteLine(option.from, option.to));
        } else {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() { destroyed = true; }
}
