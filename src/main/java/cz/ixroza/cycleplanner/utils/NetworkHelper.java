package cz.ixroza.cycleplanner.utils;

import com.squareup.okhttp.OkHttpClient;

/**
 * The one HTTP client of the app, and the server addresses. Each address is a system property,
 * defaulting to the address the app was written for, and ends with "/".
 */
public class NetworkHelper {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Shared, so requests can be cancelled by tag with {@link OkHttpClient#cancel(Object)}.
     */
    public static OkHttpClient getClient() {
        return client;
    }

    public static String backendUrl() {
        return System.getProperty("cycleplanner.backend", "https://api.example/cycle-planner/api/v2/");
    }

    public static String peliasUrl() {
        return System.getProperty("cycleplanner.pelias", "http://geocoder.example:3100/");
    }

    public static String nominatimUrl() {
        return System.getProperty("cycleplanner.nominatim", "http://nominatim.openstreetmap.org/");
    }

    /**
     * No default: the app names no DPNK address, so this is null unless set.
     */
    public static String dpnkUrl() {
        return System.getProperty("cycleplanner.dpnk");
    }
}
