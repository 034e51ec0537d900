// Stand-in for the Nutiteq map SDK (not served here): a tap on one vector element.
package com.nutiteq.ui;

import com.nutiteq.core.MapPos;
import com.nutiteq.layers.Layer;
import com.nutiteq.vectorelements.VectorElement;

public class VectorElementClickInfo {
    private final ClickType clickType;
    private final MapPos clickPos;
    private final MapPos elementClickPos;
    private final VectorElement vectorElement;
    private final Layer layer;

    public VectorElementClickInfo(ClickType clickType, MapPos clickPos, MapPos elementClickPos,
                                  VectorElement vectorElement, Layer layer) {
        this.clickType = clickType;
        this.clickPos = clickPos;
        this.elementClickPos = elementClickPos;
        this.vectorElement = vectorElement;
        this.layer = layer;
    }

    public ClickType getClickType() {
        return clickType;
    }

    public MapPos getClickPos() {
        return clickPos;
    }

    /** For a billboard, its own position. */
    public MapPos getElementClickPos() {
        return elementClickPos;
    }

    public VectorElement getVectorElement() {
        return vectorElement;
    }

    public Layer getLayer() {
        return layer;
    }
}
