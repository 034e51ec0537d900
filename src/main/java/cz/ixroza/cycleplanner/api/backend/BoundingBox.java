/*
 * Holds the two corner coordinates of a plan's area. It has no setters or constructor arguments,
 * so its fields are filled by deserialization. Equality and hashing compare both corners, and two
 * null corners count as equal.
 */
package cz.ixroza.cycleplanner.api.backend;

/**
 * The corners of the area a plan covers.
 */
public class BoundingBox {

    private Coordinate topLeft;
    private Coordinate bottomRight;

    public Coordinate getTopLeft() {
        return topLeft;
    }

    public Coordinate getBottomRight() {
        return bottomRight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BoundingBox that = (BoundingBox) o;
        // A corner matches when both sides are null or Coordinate.equals holds, so elevation and
        // type must also match.
        return (topLeft != null ? topLeft.equals(that.topLeft) : that.topLeft == null)
                && (bottomRight != null ? bottomRight.equals(that.bottomRight) : that.bottomRight == null);
    }

    @Override
    public int hashCode() {
        // Uses 0 for a null corner, which keeps the hash consistent with equals.
        int result = topLeft != null ? topLeft.hashCode() : 0;
        result = 31 * result + (bottomRight != null ? bottomRight.hashCode() : 0);
        return result;
    }
}
