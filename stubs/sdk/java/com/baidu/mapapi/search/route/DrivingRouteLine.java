// Stand-in for the Baidu route search SDK (com.baidu.mapapi.search.route): see README.md, "Stand-ins".
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.utils.DistanceUtil;

/**
 * A straight route between two nodes: its distance is the great-circle distance in metres and
 * its duration that distance at {@link #SPEED_KMH}, in seconds.
 */
public class DrivingRouteLine {
    public static final double SPEED_KMH = 30.0;

    private final PlanNode starting;
    private final PlanNode terminal;
    private final int distance;

    DrivingRouteLine(PlanNode starting, PlanNode terminal) {
        this.starting = starting;
        this.terminal = terminal;
        this.distance = (int) Math.round(DistanceUtil.getDistance(starting.getLocation(), terminal.getLocation()));
    }

    public PlanNode getStarting() { return starting; }
    public PlanNode getTerminal() { return terminal; }
    public int getDistance() { return distance; }
    public int getDuration() { return (int) Math.round(distance * 3.6 / SPEED_KMH); }
}
