/*
 * Immutable event carrying a single string resource id for a toast message.
 */
package cz.ixroza.cycleplanner.messages;

public class StringResourceToastMessage {

    public final int resourceId;

    public StringResourceToastMessage(int resourceId) {
        this.resourceId = resourceId;
    }

}
