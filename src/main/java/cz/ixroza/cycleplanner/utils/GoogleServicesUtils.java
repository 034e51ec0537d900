/*
 * Builds a Play services location request for high-accuracy fixes every 1000 ms, with the fastest
 * accepted rate also set to 1000 ms.
 */
package cz.ixroza.cycleplanner.utils;

import com.google.android.gms.location.LocationRequest;

public class GoogleServicesUtils {

    public static LocationRequest createGPSLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000); // ms
        locationRequest.setFastestInterval(1000); // ms
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

}
