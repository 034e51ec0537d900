package cz.ixroza.cycleplanner.messages;

public class MapCenterMessage {

    /**
     * Latitude of point
     */
    public final double lat;

    /**
     * Longitude of point
     */
    public final double lon;

    /**
     * Takes latitude first, while BicycleStandNode is built longitude first.
     */
    public MapCenterMessage(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
