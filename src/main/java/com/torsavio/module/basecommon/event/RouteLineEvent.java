package com.torsavio.module.basecommon.event;

/**
 * What is left of the planned route: metres and minutes.
 */
public class RouteLineEvent {
    private final int distance;
    private final int time;

    public RouteLineEvent(int distance, int time) {
        this.distance = distance;
        this.time = time;
    }

    public int getDistance() { return distance; }

    public int getTime() { return time; }
}
