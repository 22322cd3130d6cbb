// Stand-in for the Baidu route search SDK (com.baidu.mapapi.search.route): see README.md, "Stand-ins".
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

/** A route end given by its point. */
public class PlanNode {
    private final LatLng location;

    private PlanNode(LatLng location) { this.location = location; }

    public static PlanNode withLocation(LatLng location) { return new PlanNode(location); }

    public LatLng getLocation() { return location; }
}
