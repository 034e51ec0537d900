/*
 * One point along a plan together with the leg that follows it: distance, travel time and angle to
 * the next step, plus surface, road type, street name and cycle route number. Instances come from
 * the full constructor or, through reflection, from the private no-argument one. There are no
 * setters, so nothing changes an instance afterwards. equals and hashCode cover all eight fields,
 * which lets Plan compare whole step lists.
 */
package cz.ixroza.cycleplanner.api.backend;

/**
 * One step of a plan: its point and the way to the next step.
 */
public class PlanStep {

    private Coordinate coordinate;
    private int distanceToNextStep;
    private int angle;
    private String surface;
    private RoadType roadType;
    private String streetName;
    private String bicycleRouteNumber;
    private int travelTimeToNextStep;

    /**
     * Private, so app code must use the full constructor; reflection-based deserializers can still
     * reach it.
     */
    private PlanStep() {
    }

    public PlanStep(Coordinate coordinate, int distanceToNextStep, int angle, String surface,
                    RoadType roadType, String streetName, String bicycleRouteNumber,
                    int travelTimeToNextStep) {
        this.coordinate = coordinate;
        this.distanceToNextStep = distanceToNextStep;
        this.angle = angle;
        this.surface = surface;
        this.roadType = roadType;
        this.streetName = streetName;
        this.bicycleRouteNumber = bicycleRouteNumber;
        this.travelTimeToNextStep = travelTimeToNextStep;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public int getDistanceToNextStep() {
        return distanceToNextStep;
    }

    public int getAngle() {
        return angle;
    }

    public String getSurface() {
        return surface;
    }

    public RoadType getRoadType() {
        return roadType;
    }

    public String getStreetName() {
        return streetName;
    }

    public String getBicycleRouteNumber() {
        return bicycleRouteNumber;
    }

    public int getTravelTimeToNextStep() {
        return travelTimeToNextStep;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlanStep that = (PlanStep) o;
        // Primitives and the enum are compared directly first; the nullable objects go through
        // equal, where two nulls count as a match.
        return distanceToNextStep == that.distanceToNextStep
                && angle == that.angle
                && travelTimeToNextStep == that.travelTimeToNextStep
                && roadType == that.roadType
                && equal(coordinate, that.coordinate)
                && equal(surface, that.surface)
                && equal(streetName, that.streetName)
                && equal(bicycleRouteNumber, that.bicycleRouteNumber);
    }

    /**
     * Null-safe comparison: equal(null, null) is true, equal(null, x) is false for any non-null x,
     * and otherwise it calls a.equals(b).
     */
    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Starts from the coordinate hash (0 when null) and folds in each field with multiplier
        // 31, in declaration order, covering the same fields equals checks.
        int result = coordinate != null ? coordinate.hashCode() : 0;
        result = 31 * result + distanceToNextStep;
        result = 31 * result + angle;
        result = 31 * result + (surface != null ? surface.hashCode() : 0);
        // An enum's hashCode is identity-based, so this hash can change between runs and should
        // not be stored.
        result = 31 * result + (roadType != null ? roadType.hashCode() : 0);
        result = 31 * result + (streetName != null ? streetName.hashCode() : 0);
        result = 31 * result + (bicycleRouteNumber != null ? bicycleRouteNumber.hashCode() : 0);
        result = 31 * result + travelTimeToNextStep;
        return result;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes; the coordinate prints through
        // Coordinate.toString.
        return "PlanStep{" +
                "coordinate=" + coordinate +
                ", distanceToNextStep=" + distanceToNextStep +
                ", angle=" + angle +
                ", surface='" + surface + '\'' +
                ", roadType=" + roadType +
                ", streetName='" + streetName + '\'' +
                ", bicycleRouteNumber='" + bicycleRouteNumber + '\'' +
                ", travelTimeToNextStep=" + travelTimeToNextStep +
                '}';
    }
}
