// Stand-in for the Nutiteq map SDK (not served here): a list of map positions.
package com.nutiteq.wrappedcommons;

import com.nutiteq.core.MapPos;

import java.util.ArrayList;
import java.util.List;

public class MapPosVector {
    private final List<MapPos> items = new ArrayList<MapPos>();

    public void add(MapPos pos) {
        items.add(pos);
    }

    public long size() {
        return items.size();
    }

    public MapPos get(int i) {
        return items.get(i);
    }
}
