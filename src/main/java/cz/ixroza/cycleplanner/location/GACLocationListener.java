package cz.ixroza.cycleplanner.location;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationListener;

/**
 * Listener implementation for android GAC (google api client). It listens for user change of location and let user class know about it, so it can be used.
 * A location is recorded when it moved at least MIN_DIST_DIFFERENCE after more than MIN_TIME_DIFFERENCE, or when the user starts or stops moving.
 */
public class GACLocationListener implements LocationListener {
    /**
     * Meters, the unit of Location.distanceTo.
     */
    private static final int MIN_DIST_DIFFERENCE = 7;
    /**
     * Milliseconds, the unit of Location.getTime.
     */
    private static final int MIN_TIME_DIFFERENCE = 3000; // 3s
    private static final String TAG = GACLocationListener.class.getSimpleName();

    private Location lastRecordLocation;
    private LocationUser mUser;
    /**
     * Accuracy limits in meters, the unit of getAccuracy, where a lower value is better. A fix is
     * recorded only when it meets both limits.
     */
    private int coarseLocation;
    private int fineLocation;

    public GACLocationListener(LocationUser user, int coarseLocation, int fineLocation) {
        mUser = user;
        this.coarseLocation = coarseLocation;
        this.fineLocation = fineLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location.getAccuracy() <= coarseLocation) {
            mUser.useQuickLocation(location);
            Log.d(TAG, "Got some location " + location);
            if (location.getAccuracy() <= fineLocation) {
                // The first fix that meets the fine limit is always recorded.
                if (lastRecordLocation == null || isRecordable(location)) {
                    Log.d(TAG, "It was recordable");
                    mUser.useLocation(location);
                    lastRecordLocation = location;
                }
            }
        }
    }

    /**
     * Checks if location changes are passing the conditions.
     * @param location to check
     * @return true if location is recordable
     */
    private boolean isRecordable(Location location) {
        // && binds tighter than ||. Example: 10 m after 2 s is not recorded, but 10 m after 4 s
        // is. Starting or stopping is recorded at any distance and time.
        return location.distanceTo(lastRecordLocation) >= MIN_DIST_DIFFERENCE && (location.getTime() - lastRecordLocation.getTime() > MIN_TIME_DIFFERENCE)
                || (lastRecordLocation.getSpeed() == 0 && location.getSpeed() != 0)
                || (lastRecordLocation.getSpeed() != 0 && location.getSpeed() == 0);
    }
}
