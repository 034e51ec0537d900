package cz.ixroza.cycleplanner.geocoding;

/**
 * Coordinates are exposed as strings, matching the query parameters of PeliasService.
 */
public interface PeliasLocationProvider {
    /**
     * @return Latitude of the location as a String.
     */
    String getLat();

    /**
     * @return Longitude of the location as a String.
     */
    String getLon();
}
