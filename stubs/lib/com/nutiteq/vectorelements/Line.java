// Stand-in for the Nutiteq map SDK (not served here): a polyline.
package com.nutiteq.vectorelements;

import com.nutiteq.styles.LineStyle;
import com.nutiteq.ui.MapView;
import com.nutiteq.wrappedcommons.MapPosVector;

public class Line extends VectorElement {
    private final MapPosVector poses;
    private LineStyle style;

    public Line(MapPosVector poses, LineStyle style) {
        this.poses = poses;
        this.style = style;
    }

    public MapPosVector getPoses() {
        return poses;
    }

    public LineStyle getStyle() {
        return style;
    }

    public void setStyle(LineStyle style) {
        this.style = style;
        MapView.requestRedraw();
    }
}
