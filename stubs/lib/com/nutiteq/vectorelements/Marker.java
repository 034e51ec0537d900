// Stand-in for the Nutiteq map SDK (not served here): a bitmap marker.
package com.nutiteq.vectorelements;

import com.nutiteq.core.MapPos;
import com.nutiteq.styles.MarkerStyle;
import com.nutiteq.ui.MapView;

public class Marker extends Billboard {
    private MarkerStyle style;

    public Marker(MapPos pos, MarkerStyle style) {
        super(pos);
        this.style = style;
    }

    public MarkerStyle getStyle() {
        return style;
    }

    public void setStyle(MarkerStyle style) {
        this.style = style;
        MapView.requestRedraw();
    }
}
