/*
 * Sorts a plan's steps into a SpecialSteps by coordinate type: origin and destination go to their
 * setters, waypoints are added in plan order, and untyped steps are skipped.
 */
package cz.ixroza.cycleplanner.utils;

import cz.ixroza.cycleplanner.api.backend.Plan;
import cz.ixroza.cycleplanner.api.backend.PlanStep;
import cz.ixroza.cycleplanner.pojos.SpecialSteps;

public class PlanUtils {

    public static SpecialSteps getSpecialSteps(Plan plan) {
        SpecialSteps steps = new SpecialSteps();
        for (PlanStep step : plan.getSteps()) {
            // A switch on a null enum throws NullPointerException, hence this check.
            if (step.getCoordinate().getType() == null) {
                continue;
            }
            switch (step.getCoordinate().getType()) {
                case ORIGIN:
                    steps.setOrigin(step);
                    break;
                case DESTINATION:
                    steps.setDestination(step);
                    break;
                case WAYPOINT:
                    steps.addWaypoint(step);
                    break;
            }
        }
        return steps;
    }

}
