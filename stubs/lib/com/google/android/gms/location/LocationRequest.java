// Stand-in for Google Play services (location): how often fixes are wanted; fixes always come from GPS.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /** One hour, the Play services default. */
    private long interval = 3600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    /** Accepted, not used: LocationManager sends no faster than the interval anyway. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** Accepted, not used: the only source is the GPS provider. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
