/*
 * Immutable event pairing the user's current Android location with one backend plan step.
 */
package cz.ixroza.cycleplanner.messages;

import android.location.Location;

import cz.ixroza.cycleplanner.api.backend.PlanStep;

public class WaypointMessage {

    public final Location userLocation;

    public final PlanStep planStep;

    public WaypointMessage(Location userLocation, PlanStep planStep) {
        this.userLocation = userLocation;
        this.planStep = planStep;
    }

}
