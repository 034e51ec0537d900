// Stand-in for the Nutiteq map SDK (not served here): an ARGB colour.
package com.nutiteq.graphics;

public class Color {
    private final int argb;

    public Color(int argb) {
        this.argb = argb;
    }

    public int getARGB() {
        return argb;
    }
}
