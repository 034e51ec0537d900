/*
 * Event marking an operation as finished or cancelled, with each instance stamped with a fresh id
 * from a shared counter.
 */
package cz.ixroza.cycleplanner.messages;

import java.util.concurrent.atomic.AtomicLong;

public class FinishedMessage {

    private final boolean cancelled;

    private final long opId;

    /**
     * Shared by generateId and the constructor, so ids from either never repeat within a process;
     * the first id handed out is 1.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(0);

    public static long generateId() {
        return NEXT_ID.incrementAndGet();
    }

    public FinishedMessage() {
        this(false);
    }

    public FinishedMessage(boolean cancelled) {
        this.cancelled = cancelled;
        opId = NEXT_ID.incrementAndGet();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public long getOpId() {
        return opId;
    }

}
