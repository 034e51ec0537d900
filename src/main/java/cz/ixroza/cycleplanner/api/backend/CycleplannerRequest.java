/*
 * Body of a journey request: origin, the waypoints in between, destination, speed and profiles. It
 * has no getters, so serialization is the only reader.
 */
package cz.ixroza.cycleplanner.api.backend;

import java.util.List;

/**
 * Body of a journey request; speed in km/h.
 */
public class CycleplannerRequest {

    private Coordinate origin;
    private List<Coordinate> waypoints;
    private Coordinate destination;
    /**
     * Boxed, so a caller can pass null to leave the speed unset.
     */
    private Double averageSpeed;
    /**
     * Declared as Object, so any value the serializer can write is accepted as it is.
     */
    private Object profiles;

    public CycleplannerRequest(Coordinate origin, List<Coordinate> waypoints, Coordinate destination,
                               Double averageSpeed, Object profiles) {
        this.origin = origin;
        this.waypoints = waypoints;
        this.destination = destination;
        this.averageSpeed = averageSpeed;
        this.profiles = profiles;
    }
}
