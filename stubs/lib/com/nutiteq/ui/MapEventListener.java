// Stand-in for the Nutiteq map SDK (not served here): callbacks from the map view; override what you need.
package com.nutiteq.ui;

public abstract class MapEventListener {
    public void onMapMoved() {
    }

    public void onMapClicked(MapClickInfo mapClickInfo) {
    }

    public void onVectorElementClicked(VectorElementsClickInfo vectorElementsClickInfo) {
    }
}
