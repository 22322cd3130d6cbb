// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): see README.md, "Stand-ins".
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** A line through points, as a route overlay adds it. */
public class Polyline extends Overlay {
    private final List<LatLng> points;

    Polyline(List<LatLng> points) { this.points = points; }

    public List<LatLng> getPoints() { return points; }
}
