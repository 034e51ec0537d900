/*
 * Event wrapping a recorded route, giving direct access to its last and second-to-last locations.
 */
package cz.ixroza.cycleplanner.messages;

import android.location.Location;

import cz.ixroza.cycleplanner.pojos.RecordedRoute;

public class RecordedMessage {

    public final RecordedRoute record;

    /**
     * Captured once; getLatest and getPrevious index by this count, not by the list's current
     * size.
     */
    private final int size;

    public RecordedMessage(RecordedRoute record) {
        this.record = record;
        this.size = record.getLocations().size();
    }

    public Location getLatest() {
        // Needs at least one recorded location, since the index is size - 1.
        return record.getLocations().get(size - 1);
    }

    public Location getPrevious() {
        return size >= 2 ? record.getLocations().get(size - 2) : null;
    }

    @Override
    public String toString() {
        return "RecordedMessage: " + record.toString();
    }
}
