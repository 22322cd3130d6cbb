// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): see README.md, "Stand-ins".
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change of {@link MapStatus}: a whole new status, or a new centre keeping the zoom. */
public class MapStatusUpdate {
    private final MapStatus status;
    private final LatLng target;

    MapStatusUpdate(MapStatus status, LatLng target) {
        this.status = status;
        this.target = target;
    }

    MapStatus apply(MapStatus current) {
        return status != null ? status : new MapStatus(target, current.zoom);
    }
}
