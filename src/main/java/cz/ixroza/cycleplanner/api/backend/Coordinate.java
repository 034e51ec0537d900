/*
 * Stores a point as integer micro-degrees. The double constructor and setters multiply by one
 * million and round, and the getters divide back, so a value keeps at most six decimal places.
 * Elevation and an optional type travel with the point, and all four fields take part in equality.
 * asLocation turns the point into an Android Location.
 */
package cz.ixroza.cycleplanner.api.backend;

import android.location.Location;

/**
 * A point in micro-degrees, with elevation in metres and an optional special type.
 */
public class Coordinate {

    /**
     * Scale between degrees and the stored integers.
     */
    private static final double E6 = 1e6;

    private int latE6;
    private int lonE6;
    private int elevation;
    private SpecialCoordinateType type;

    public Coordinate() {
    }

    /**
     * Goes through the setters so the rounding is applied; elevation stays 0 and type stays null.
     */
    public Coordinate(double lat, double lon) {
        setLat(lat);
        setLon(lon);
    }

    public Coordinate(int latE6, int lonE6, int elevation) {
        this.latE6 = latE6;
        this.lonE6 = lonE6;
        this.elevation = elevation;
    }

    public Coordinate(int latE6, int lonE6, int elevation, SpecialCoordinateType type) {
        this(latE6, lonE6, elevation);
        this.type = type;
    }

    public double getLat() {
        // Dividing by a double keeps the fraction, so latE6 50087465 gives 50.087465.
        return latE6 / E6;
    }

    public double getLon() {
        return lonE6 / E6;
    }

    public void setLat(double lat) {
        // Rounds before the cast: 50.0874649 * 1e6 = 50087464.9, which becomes 50087465. A
        // latitude of 90 gives 90,000,000, which fits easily in an int.
        latE6 = (int) Math.round(lat * E6);
    }

    public void setLon(double lon) {
        lonE6 = (int) Math.round(lon * E6);
    }

    public int getLatE6() {
        return latE6;
    }

    public int getLonE6() {
        return lonE6;
    }

    public int getElevation() {
        return elevation;
    }

    public SpecialCoordinateType getType() {
        return type;
    }

    public Location asLocation() {
        Location location = new Location("");
        location.setLatitude(getLat());
        location.setLongitude(getLon());
        // The integer metres are passed as the altitude; accuracy, time and bearing are not set.
        location.setAltitude(elevation);
        return location;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Coordinate that = (Coordinate) o;
        // Two points at the same position but with a different elevation or type are not equal.
        return latE6 == that.latE6 && lonE6 == that.lonE6 && elevation == that.elevation
                && type == that.type;
    }

    @Override
    public int hashCode() {
        int result = latE6;
        result = 31 * result + lonE6;
        result = 31 * result + elevation;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Coordinate{" +
                "latE6=" + latE6 +
                ", lonE6=" + lonE6 +
                ", elevation=" + elevation +
                ", type=" + type +
                '}';
    }
}
