package cz.ixroza.cycleplanner.location.tools;

/**
 * Turn directions and route-point markers share one type. The markers are described below.
 */
public enum Manoeuvre{TURN_RIGHT, TURN_LEFT, GO_RIGHT, GO_LEFT, STRAIGHT, U_TURN, ORIGIN, DESTINATION, WAYPOINT, NONE}

// ORIGIN := At the origin of the Route
// DESTINATION := At the destination of the Route
// WAYPOINT := At any waypoint on the route (origin and destination excluded)
// NONE := By default
