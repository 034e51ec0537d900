// Stand-in for the Nutiteq map SDK (not served here): a map layer with visibility and a visible zoom range.
package com.nutiteq.layers;

import com.nutiteq.core.MapRange;
import com.nutiteq.ui.MapView;

public abstract class Layer {
    private boolean visible = true;
    private MapRange visibleZoomRange = new MapRange(0, Float.POSITIVE_INFINITY);

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        MapView.requestRedraw();
    }

    public MapRange getVisibleZoomRange() {
        return visibleZoomRange;
    }

    public void setVisibleZoomRange(MapRange range) {
        this.visibleZoomRange = range;
        MapView.requestRedraw();
    }
}
