// Stand-in for Google Play services (analytics): sends hits nowhere, only logs them (tag "GAv4").
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.d("GAv4", trackingId + " " + params);
    }
}
