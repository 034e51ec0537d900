/*
 * Immutable event delivering one backend Plan together with an int profile and the response id it
 * belongs to.
 */
package cz.ixroza.cycleplanner.messages;

import cz.ixroza.cycleplanner.api.backend.Plan;

public class PlanMessage {

    public final Plan plan;

    public final int profile;

    public final long responseId;

    public PlanMessage(Plan plan, int profile, long responseId) {
        this.plan = plan;
        this.profile = profile;
        this.responseId = responseId;
    }

}
