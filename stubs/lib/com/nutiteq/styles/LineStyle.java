// Stand-in for the Nutiteq map SDK (not served here): an immutable line style.
package com.nutiteq.styles;

import com.nutiteq.graphics.Color;

public class LineStyle {
    private final Color color;
    private final float width;
    private final LineEndType lineEndType;
    private final LineJointType lineJointType;
    private final float stretchFactor;

    LineStyle(Color color, float width, LineEndType lineEndType, LineJointType lineJointType, float stretchFactor) {
        this.color = color;
        this.width = width;
        this.lineEndType = lineEndType;
        this.lineJointType = lineJointType;
        this.stretchFactor = stretchFactor;
    }

    public Color getColor() {
        return color;
    }

    /** Width in dp. */
    public float getWidth() {
        return width;
    }

    public LineEndType getLineEndType() {
        return lineEndType;
    }

    public LineJointType getLineJointType() {
        return lineJointType;
    }

    public float getStretchFactor() {
        return stretchFactor;
    }
}
