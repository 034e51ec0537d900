// Stand-in for the Nutiteq map SDK (not served here): a closed range of floats (zoom or tilt).
package com.nutiteq.core;

public class MapRange {
    private final float min;
    private final float max;

    public MapRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public boolean inRange(float value) {
        return value >= min && value <= max;
    }
}
