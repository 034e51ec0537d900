/*
 * Represents a bicycle stand as a KD-tree node. The constructor converts latitude and longitude
 * into a point on the unit sphere. The overridden comparator and distance methods let the
 * KDNodeComparator base class order nodes by x, y or z and measure squared straight-line distance
 * between points. Squared chord distance grows with great-circle distance, so ordering by it
 * matches ordering by distance over the globe.
 */
package cz.ixroza.cycleplanner.location;

import cz.ixroza.cycleplanner.location.tools.KDNodeComparator;

import java.util.Comparator;

import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.toRadians;

/**
 * Class that used as node and represents one bicycle stand that is part of KDTree.
 */
public class BicycleStandNode extends KDNodeComparator<BicycleStandNode> {
    /**
     * Filled once by setPoint in the constructor and read directly by the comparators and distance
     * methods, so changing it after the node enters a tree would break the tree's ordering.
     */
    public double[] point;  // xyz coordinates
    private int id;
    private double longitude;
    private double latitude;

    public BicycleStandNode(int id, double longitude, double latitude, String description) {
        point = new double[3];
        this.id = id;
        this.longitude = longitude;
        this.latitude = latitude;
        setPoint();
    }

    /**
     * Computes xyz coordinates from longitude and latitude.
     */
    private void setPoint() {
        // Unit-sphere conversion: latitude 0 and longitude 90 give about (0, 1, 0), and latitude
        // 90 gives about (0, 0, 1) for any longitude.
        point[0] = cos(toRadians(latitude)) * cos(toRadians(longitude));
        point[1] = cos(toRadians(latitude)) * sin(toRadians(longitude));
        point[2] = sin(toRadians(latitude));
    }

    /**
     * @return id of bicycle stand
     */
    public int getId() {
        return id;
    }

    /**
     * @return longitude of bicycle stand
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * @return latitude of bicycle stand
     */
    public double getLatitude() {
        return latitude;
    }

    @Override
    protected Comparator<BicycleStandNode> getComparator(int axis) {
        // Axes 0, 1 and 2 select the x, y and z comparator by enum order; any other axis throws
        // ArrayIndexOutOfBoundsException.
        return LocationComparator.values()[axis];
    }

    @Override
    protected double squaredDistance(BicycleStandNode o) {
        double x = point[0] - o.point[0];
        double y = point[1] - o.point[1];
        double z = point[2] - o.point[2];
        return x * x + y * y + z * z;
    }

    @Override
    protected double axisSquaredDistance(BicycleStandNode o, int axis) {
        double distance = point[axis] - o.point[axis];
        return distance * distance;
    }

    protected enum LocationComparator implements Comparator<BicycleStandNode> {
        x {
            public int compare(BicycleStandNode a, BicycleStandNode b) {
                return Double.compare(a.point[0], b.point[0]);
            }
        },
        y {
            public int compare(BicycleStandNode a, BicycleStandNode b) {
                return Double.compare(a.point[1], b.point[1]);
            }
        },
        z {
            public int compare(BicycleStandNode a, BicycleStandNode b) {
                return Double.compare(a.point[2], b.point[2]);
            }
        }
    }
}
