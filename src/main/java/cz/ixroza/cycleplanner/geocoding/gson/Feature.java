/*
 * One GeoJSON feature of a Pelias result: its point geometry and properties holding the display
 * text.
 */
package cz.ixroza.cycleplanner.geocoding.gson;

public class Feature {

    private Geometry geometry;
    private Properties properties;

    public Geometry getGeometry() {
        return geometry;
    }

    public Properties getProperties() {
        return properties;
    }
}
