// Stand-in for the route overlay from the Baidu map SDK's demo code
// (com.baidu.mapapi.overlayutil.DrivingRouteOverlay): see README.md, "Stand-ins".
// addToMap puts the route on the map as a polyline, with start and end markers when the
// subclass gives icons for them.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap baiduMap;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private DrivingRouteLine routeLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) { this.baiduMap = baiduMap; }

    public void setData(DrivingRouteLine line) { routeLine = line; }

    /** Icon of the start marker; null for none. */
    public BitmapDescriptor getStartMarker() { return null; }

    /** Icon of the end marker; null for none. */
    public BitmapDescriptor getTerminalMarker() { return null; }

    public void addToMap() {
        if (routeLine == null) {
            return;
        }
        LatLng start = routeLine.getStarting().getLocation();
        LatLng end = routeLine.getTerminal().getLocation();
        overlays.add(baiduMap.addOverlay(new PolylineOptions().points(Arrays.asList(start, end))));
        if (getStartMarker() != null) {
            overlays.add(baiduMap.addOverlay(new MarkerOptions().position(start).icon(getStartMarker())));
        }
        if (getTerminalMarker() != null) {
            overlays.add(baiduMap.addOverlay(new MarkerOptions().position(end).icon(getTerminalMarker())));
        }
    }

    /** Centres the map on the middle of the route's bounds. */
    public void zoomToSpan() {
        if (routeLine == null || overlays.isEmpty()) {
            return;
        }
        LatLng a = routeLine.getStarting().getLocation();
        LatLng b = routeLine.getTerminal().getLocation();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(
                new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2)));
    }

    /** Handles clicks on this route's own markers only. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return overlays.contains(marker);
    }
}
