/*
 * Event wrapping one Android Location as a movement update.
 */
package cz.ixroza.cycleplanner.messages;

import android.location.Location;

public class MovementMessage {

    /**
     * Package-private, so classes in this package can read it directly.
     */
    Location location;

    public MovementMessage(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
