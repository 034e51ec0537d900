// Stand-in for the Nutiteq map SDK (not served here): the map view's options.
package com.nutiteq.components;

import com.nutiteq.core.MapRange;
import com.nutiteq.core.ScreenPos;

public class Options {
    private MapRange tiltRange = new MapRange(30, 90);
    private MapRange zoomRange = new MapRange(0, 24);
    private boolean rotatable = true;
    private boolean kineticPan = true;
    private int tileThreadPoolSize = 1;
    private ScreenPos focusPointOffset = new ScreenPos(0, 0);

    public MapRange getTiltRange() {
        return tiltRange;
    }

    public void setTiltRange(MapRange tiltRange) {
        this.tiltRange = tiltRange;
    }

    /**
     * No setter in this stub, unlike the SDK's Options, which has setZoomRange.
     */
    public MapRange getZoomRange() {
        return zoomRange;
    }

    public boolean isRotatable() {
        return rotatable;
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    public boolean isKineticPan() {
        return kineticPan;
    }

    public void setKineticPan(boolean kineticPan) {
        this.kineticPan = kineticPan;
    }

    public int getTileThreadPoolSize() {
        return tileThreadPoolSize;
    }

    public void setTileThreadPoolSize(int tileThreadPoolSize) {
        this.tileThreadPoolSize = tileThreadPoolSize;
    }

    /** Offset of the focus point from the view centre, in pixels. */
    public ScreenPos getFocusPointOffset() {
        return focusPointOffset;
    }

    public void setFocusPointOffset(ScreenPos focusPointOffset) {
        this.focusPointOffset = focusPointOffset;
        com.nutiteq.ui.MapView.requestRedraw();
    }
}
