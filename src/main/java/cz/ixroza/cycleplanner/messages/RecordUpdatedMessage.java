package cz.ixroza.cycleplanner.messages;

/**
 * Nothing is attached, so receivers must fetch the route state themselves.
 */
public class RecordUpdatedMessage {
    /**
     * Empty notification on the event bus that route has been modified.
     */
    public RecordUpdatedMessage(){
    }
}
