// Stand-in for Google Play services (location): which location settings were usable at the check.
package com.google.android.gms.location;

public final class LocationSettingsStates {
    private final boolean gpsUsable;

    public LocationSettingsStates(boolean gpsUsable) {
        this.gpsUsable = gpsUsable;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }
}
