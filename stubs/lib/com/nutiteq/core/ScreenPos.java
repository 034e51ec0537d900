// Stand-in for the Nutiteq map SDK (not served here): a position on screen in pixels.
package com.nutiteq.core;

public class ScreenPos {
    private final float x;
    private final float y;

    public ScreenPos(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
