/*
 * Event carrying a location, with a flag that stays false unless the two-argument constructor sets
 * it.
 */
package cz.ixroza.cycleplanner.messages;

import android.location.Location;

public class ReplanRequestMessage {

    public final Location location;

    private boolean doReplan = false;

    /**
     * Leaves doReplan at its default of false.
     */
    public ReplanRequestMessage(Location location) {
        this.location = location;
    }

    public ReplanRequestMessage(Location location, boolean doReplan) {
        this.doReplan = doReplan;
        this.location = location;
    }

    public boolean doReplan() {
        return doReplan;
    }
}
