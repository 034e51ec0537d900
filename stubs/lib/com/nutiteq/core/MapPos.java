// Stand-in for the Nutiteq map SDK (not served here): a map position (x = longitude or easting, y = latitude or northing).
package com.nutiteq.core;

public class MapPos {
    private final double x;
    private final double y;

    public MapPos(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public MapPos add(MapVec v) {
        return new MapPos(x + v.getX(), y + v.getY());
    }

    @Override
    public String toString() {
        return "MapPos [x=" + x + ", y=" + y + "]";
    }
}
