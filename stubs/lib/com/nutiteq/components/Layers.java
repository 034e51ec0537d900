// Stand-in for the Nutiteq map SDK (not served here): the map view's layers, bottom first.
package com.nutiteq.components;

import com.nutiteq.layers.Layer;
import com.nutiteq.ui.MapView;

import java.util.ArrayList;
import java.util.List;

public class Layers {
    private final List<Layer> layers = new ArrayList<Layer>();

    public void add(Layer layer) {
        layers.add(layer);
        MapView.requestRedraw();
    }

    public int count() {
        return layers.size();
    }

    public Layer get(int index) {
        return layers.get(index);
    }
}
