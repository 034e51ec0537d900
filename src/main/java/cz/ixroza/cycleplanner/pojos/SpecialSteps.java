/*
 * Holds the plan steps picked out as origin, destination and waypoints. Waypoints are appended in
 * call order, and getWaypoints hands out the list itself, so callers see and can change later
 * additions.
 */
package cz.ixroza.cycleplanner.pojos;

import android.support.annotation.NonNull;

import cz.ixroza.cycleplanner.api.backend.PlanStep;

import java.util.ArrayList;
import java.util.List;

public class SpecialSteps {

    private PlanStep origin;
    private PlanStep destination;
    private List<PlanStep> waypoints = new ArrayList<>(3);

    public PlanStep getOrigin() {
        return origin;
    }

    public PlanStep getDestination() {
        return destination;
    }

    @NonNull
    public List<PlanStep> getWaypoints() {
        return waypoints;
    }

    public void setOrigin(PlanStep origin) {
        this.origin = origin;
    }

    public void setDestination(PlanStep destination) {
        this.destination = destination;
    }

    public void addWaypoint(PlanStep waypoint) {
        this.waypoints.add(waypoint);
    }
}
