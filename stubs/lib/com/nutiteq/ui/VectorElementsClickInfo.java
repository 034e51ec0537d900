// Stand-in for the Nutiteq map SDK (not served here): the elements under a tap, topmost first.
package com.nutiteq.ui;

import java.util.List;

public class VectorElementsClickInfo {
    private final List<VectorElementClickInfo> infos;

    public VectorElementsClickInfo(List<VectorElementClickInfo> infos) {
        this.infos = infos;
    }

    public List<VectorElementClickInfo> getVectorElementClickInfos() {
        return infos;
    }

    @Override
    public String toString() {
        return "VectorElementsClickInfo [count=" + infos.size() + "]";
    }
}
