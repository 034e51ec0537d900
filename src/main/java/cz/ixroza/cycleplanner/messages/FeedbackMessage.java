/*
 * Event posting the feedback status for a database record id, flagged as automatic or not.
 */
package cz.ixroza.cycleplanner.messages;

/**
 * Event wrapper used to post the feedback status
 */
public class FeedbackMessage {

    private long dbId;

    private boolean automatic;

    public FeedbackMessage(long dbId, boolean automatic) {
        this.dbId = dbId;
        this.automatic = automatic;
    }

    public long getDbId() {
        return dbId;
    }

    public boolean isAutomatic() {
        return automatic;
    }

    /**
     * The only setter; dbId cannot change after construction.
     */
    public void setAutomatic(boolean automatic) {
        this.automatic = automatic;
    }
}
