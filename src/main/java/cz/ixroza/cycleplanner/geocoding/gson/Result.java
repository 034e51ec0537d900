package cz.ixroza.cycleplanner.geocoding.gson;

import java.util.List;

/**
 * A Pelias reply (GeoJSON FeatureCollection).
 */
public class Result {

    private List<Feature> features;

    public List<Feature> getFeatures() {
        return features;
    }
}
