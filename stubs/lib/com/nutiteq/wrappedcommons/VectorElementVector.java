// Stand-in for the Nutiteq map SDK (not served here): a list of vector elements.
package com.nutiteq.wrappedcommons;

import com.nutiteq.vectorelements.VectorElement;

import java.util.ArrayList;
import java.util.List;

public class VectorElementVector {
    private final List<VectorElement> items = new ArrayList<VectorElement>();

    public void add(VectorElement element) {
        items.add(element);
    }

    public long size() {
        return items.size();
    }

    public VectorElement get(int i) {
        return items.get(i);
    }
}
