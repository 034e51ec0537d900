package cz.ixroza.cycleplanner.messages;

/**
 * Has no fields; its arrival alone is the signal.
 */
public class RedeliverMessage {

    /**
     * Empty notification on the event bus to redeliver all other message types.
     */
    public RedeliverMessage() {
    }

}
