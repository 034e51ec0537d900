/*
 * Deserialized reply to a plan request: a status, a response id and the list of plans, read
 * through getters.
 */
package cz.ixroza.cycleplanner.api.backend;

import java.util.List;

/**
 * Reply to a plan download.
 */
public class CycleplannerResponse {

    private ResponseStatus status;
    /**
     * Boxed, so it is null when the reply has no id.
     */
    private Long responseId;
    private List<Plan> plans;

    public ResponseStatus getStatus() {
        return status;
    }

    public Long getResponseId() {
        return responseId;
    }

    public List<Plan> getPlans() {
        return plans;
    }
}
