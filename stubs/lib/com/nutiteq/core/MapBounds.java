// Stand-in for the Nutiteq map SDK (not served here): an axis-aligned box; the corners are sorted, so any two opposite corners work.
package com.nutiteq.core;

public class MapBounds {
    private final MapPos min;
    private final MapPos max;

    /** Empty bounds: min is +infinity, max is -infinity. */
    public MapBounds() {
        min = new MapPos(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
        max = new MapPos(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
    }

    public MapBounds(MapPos a, MapPos b) {
        min = new MapPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()));
        max = new MapPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()));
    }

    public MapPos getMin() {
        return min;
    }

    public MapPos getMax() {
        return max;
    }

    public MapPos getCenter() {
        return new MapPos((min.getX() + max.getX()) / 2, (min.getY() + max.getY()) / 2);
    }

    public MapVec getDelta() {
        return new MapVec(max.getX() - min.getX(), max.getY() - min.getY());
    }
}
