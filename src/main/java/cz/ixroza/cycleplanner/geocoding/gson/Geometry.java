package cz.ixroza.cycleplanner.geocoding.gson;

import java.util.List;

/**
 * A GeoJSON point; coordinates are longitude, latitude.
 */
public class Geometry {

    private List<Double> coordinates;

    public List<Double> getCoordinates() {
        return coordinates;
    }
}
