// Stand-in for the Nutiteq map SDK (not served here): builds a LineStyle.
package com.nutiteq.styles;

import com.nutiteq.graphics.Color;

public class LineStyleBuilder {
    private Color color = new Color(0xFFFFFFFF);
    private float width = 12;
    private LineEndType lineEndType = LineEndType.LINE_END_TYPE_ROUND;
    private LineJointType lineJointType = LineJointType.LINE_JOINT_TYPE_MITER;
    private float stretchFactor = 1;

    public void setColor(Color color) {
        this.color = color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setLineEndType(LineEndType lineEndType) {
        this.lineEndType = lineEndType;
    }

    public void setLineJointType(LineJointType lineJointType) {
        this.lineJointType = lineJointType;
    }

    public void setStretchFactor(float stretchFactor) {
        this.stretchFactor = stretchFactor;
    }

    public LineStyle buildStyle() {
        return new LineStyle(color, width, lineEndType, lineJointType, stretchFactor);
    }
}
