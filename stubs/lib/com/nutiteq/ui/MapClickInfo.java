// Stand-in for the Nutiteq map SDK (not served here): a tap on the map.
package com.nutiteq.ui;

import com.nutiteq.core.MapPos;

public class MapClickInfo {
    private final ClickType clickType;
    private final MapPos clickPos;

    public MapClickInfo(ClickType clickType, MapPos clickPos) {
        this.clickType = clickType;
        this.clickPos = clickPos;
    }

    public ClickType getClickType() {
        return clickType;
    }

    /** In the base projection (EPSG3857 metres). */
    public MapPos getClickPos() {
        return clickPos;
    }
}
