// Stand-in for the Nutiteq map SDK (not served here): an element drawn at one point; a popup shares the point of the billboard it is attached to.
package com.nutiteq.vectorelements;

import com.nutiteq.core.MapPos;

public abstract class Billboard extends VectorElement {
    private final MapPos pos;
    private final Billboard baseBillboard;

    protected Billboard(MapPos pos) {
        this.pos = pos;
        this.baseBillboard = null;
    }

    protected Billboard(Billboard baseBillboard) {
        this.pos = null;
        this.baseBillboard = baseBillboard;
    }

    public MapPos getPos() {
        return baseBillboard != null ? baseBillboard.getPos() : pos;
    }

    public Billboard getBaseBillboard() {
        return baseBillboard;
    }
}
