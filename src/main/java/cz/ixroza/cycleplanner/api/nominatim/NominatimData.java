/*
 * One geocoding result: its position as two strings and a nested address. Callers must parse the
 * strings themselves to get numbers.
 */
package cz.ixroza.cycleplanner.api.nominatim;

import com.google.gson.annotations.SerializedName;

/**
 * One Nominatim result; coordinates come as strings.
 */
public class NominatimData {

    private String lat;
    private String lon;

    /**
     * Maps the JSON key "address" onto this field; without it Gson would look for a key named
     * nominatimAddress.
     */
    @SerializedName("address")
    private NominatimAddress nominatimAddress;

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public NominatimAddress getNominatimAddress() {
        return nominatimAddress;
    }

    /**
     * Static, so Gson can create it without an outer instance; its snake-case field matches the
     * JSON key house_number.
     */
    public static class NominatimAddress {

        private String house_number;
        private String road;
        private String pedestrian;
        private String city;

        public String getHouse_number() {
            return house_number;
        }

        public String getRoad() {
            return road;
        }

        public String getPedestrian() {
            return pedestrian;
        }

        public String getCity() {
            return city;
        }
    }
}
