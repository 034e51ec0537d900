/*
 * Immutable event asking to replace a plan, identified by response and plan ids.
 */
package cz.ixroza.cycleplanner.messages;

public class ReplacePlanMessage {

    public final long responseId;

    public final long planId;

    private final boolean continueRecord;

    public ReplacePlanMessage(long responseId, long planId, boolean continueRecord) {
        this.responseId = responseId;
        this.planId = planId;
        this.continueRecord = continueRecord;
    }

    /**
     * Reports the continueRecord flag given at construction; unlike the ids it is not a public
     * field.
     */
    public boolean continueRecord() {
        return continueRecord;
    }
}
