// Stand-in for the Nutiteq map SDK (not served here): a vector between map positions.
package com.nutiteq.core;

public class MapVec {
    private final double x;
    private final double y;

    public MapVec(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public MapVec mul(double factor) {
        return new MapVec(x * factor, y * factor);
    }
}
