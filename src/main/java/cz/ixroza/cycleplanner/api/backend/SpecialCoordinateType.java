package cz.ixroza.cycleplanner.api.backend;

/**
 * Marks the coordinates of a plan that the user asked for.
 */
public enum SpecialCoordinateType {
    ORIGIN,
    WAYPOINT,
    DESTINATION
}
