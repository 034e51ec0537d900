package cz.ixroza.cycleplanner.messages;

import java.io.IOException;

/**
 * Event wrapper used to post an error that occurred while sending feedback
 */
public class FeedbackErrorMessage {

    /**
     * Exception that occurred
     */
    private IOException exception;

    /**
     * Unique identifier for communication purposes
     */
    private long dbId;

    /**
     * Whether feedback was sent automatically or the user pressed the 'send' button
     */
    private boolean automatic = false;

    /**
     * Constructor
     *
     * @param exception - Exception that occurred
     * @param dbId      - Unique identifier
     * @param automatic - Whether feedback was sent automatically or the user pressed 'send' button
     */
    public FeedbackErrorMessage(IOException exception, long dbId, boolean automatic) {
        this.exception = exception;
        this.dbId = dbId;
        // Always overrides the false initializer, so every instance carries the passed value.
        this.automatic = automatic;
    }

    /**
     * Get exception that occurred
     *
     * @return Returns the exception
     */
    public IOException getException() {
        return exception;
    }

    /**
     * Get unique identifier
     *
     * @return Returns unique identifier
     */
    public long getDbId() {
        return dbId;
    }

    public boolean isAutomatic() {
        return automatic;
    }
}
