package cz.ixroza.cycleplanner.api.backend;

/**
 * Kind of way a plan step runs on.
 */
public enum RoadType {
    CYCLEWAY,
    FOOTWAY,
    STEPS,
    PRIMARY,
    SECONDARY,
    TERTIARY,
    RESIDENTIAL,
    SERVICE,
    TRACK,
    PATH
}
