package cz.ixroza.cycleplanner.location;

import android.location.Location;

/**
 * Interface used by GACLocationListener to communicate with user GAC (google api client). Location listener checks for meeting some of the conditions and then lets use the location.
 */
public interface LocationUser {

    /**
     * Receives only fixes within the fine limit that pass the recording rules.
     */
    void useLocation(Location location);

    void triggerLastUse();

    /**
     * Receives every fix within the coarse limit, before useLocation.
     */
    void useQuickLocation(Location quick);

}
