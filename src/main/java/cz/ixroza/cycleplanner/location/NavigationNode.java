/*
 * Wraps one route point, or a bare device location, as a KD-tree node. Both constructors convert
 * latitude and longitude to a unit-sphere point, and the comparator and distance overrides let the
 * KDNodeComparator base class order and search nodes by squared straight-line distance. Nodes
 * built by InstructionTools carry their plan step, a route index set after ordering and a linked
 * instruction; nodes built from a Location carry only the position.
 */
package cz.ixroza.cycleplanner.location;

import android.location.Location;

import cz.ixroza.cycleplanner.api.backend.PlanStep;
import cz.ixroza.cycleplanner.location.tools.KDNodeComparator;

import java.util.Arrays;
import java.util.Comparator;

import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.toRadians;

public class NavigationNode extends KDNodeComparator<NavigationNode> {
    /**
     * Set in the constructors and read by the comparators and distance methods, so it must not
     * change once the node is in a tree.
     */
    public double[] point;  // xyz coordinates
    /**
     * Stays -1 until setNodeIndex is called; nodes built from a Location keep -1.
     */
    private int index;
    private PlanStep planStep;
    private double longitude;
    private double latitude;
    private Instruction instruction;

    public NavigationNode(int index, PlanStep planStep, double longitude, double latitude) {
        this.point = new double[3];
        this.index = index;
        this.planStep = planStep;
        this.longitude = longitude;
        this.latitude = latitude;
        setPoint();
    }

    /**
     * For a raw device position with no plan step, so getPlanStep returns null for such nodes, and
     * getInstruction does too unless setInstruction is called.
     */
    public NavigationNode(Location location) {
        this.point = new double[3];
        this.index = -1;
        this.longitude = location.getLongitude();
        this.latitude = location.getLatitude();
        this.planStep = null;
        setPoint();
    }

    public PlanStep getPlanStep() {
        return planStep;
    }

    public int getNodeIndex() {
        return index;
    }

    public void setNodeIndex(int index) {
        this.index = index;
    }

    public void setInstruction(Instruction instruction) {
        this.instruction = instruction;
    }

    public Instruction getInstruction() {
        return instruction;
    }

    /**
     * Only longitude and latitude are set on the new Location, under the provider name KDT;
     * accuracy, time and other fields keep their defaults.
     */
    public Location asLocation() {
        Location location = new Location("KDT");
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        return location;
    }

    /**
     * Computes xyz coordinates from longitude and latitude.
     */
    private void setPoint() {
        point[0] = cos(toRadians(latitude)) * cos(toRadians(longitude));
        point[1] = cos(toRadians(latitude)) * sin(toRadians(longitude));
        point[2] = sin(toRadians(latitude));
    }

    @Override
    protected Comparator<NavigationNode> getComparator(int axis) {
        // Axes 0, 1 and 2 pick the x, y and z comparator by enum order; any other axis throws
        // ArrayIndexOutOfBoundsException.
        return LocationComparator.values()[axis];
    }

    @Override
    protected double squaredDistance(NavigationNode o) {
        double x = point[0] - o.point[0];
        double y = point[1] - o.point[1];
        double z = point[2] - o.point[2];
        return x * x + y * y + z * z;
    }

    @Override
    protected double axisSquaredDistance(NavigationNode o, int axis) {
        double distance = point[axis] - o.point[axis];
        return distance * distance;
    }

    @Override
    public String toString() {
        return "NavigationNode{" +
                "index=" + index +
                ", planStep=" + planStep +
                ", instruction=" + instruction +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", point=" + Arrays.toString(point) +
                "} " + super.toString();
    }

    protected enum LocationComparator implements Comparator<NavigationNode> {
        x {
            public int compare(NavigationNode a, NavigationNode b) {
                return Double.compare(a.point[0], b.point[0]);
            }
        },
        y {
            public int compare(NavigationNode a, NavigationNode b) {
                return Double.compare(a.point[1], b.point[1]);
            }
        },
        z {
            public int compare(NavigationNode a, NavigationNode b) {
                return Double.compare(a.point[2], b.point[2]);
            }
        }
    }
}
