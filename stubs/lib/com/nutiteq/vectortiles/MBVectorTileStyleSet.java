// Stand-in for the Nutiteq map SDK (not served here): holds the style archive's bytes; nothing is parsed.
package com.nutiteq.vectortiles;

import com.nutiteq.wrappedcommons.UnsignedCharVector;

public class MBVectorTileStyleSet {
    private final UnsignedCharVector data;

    public MBVectorTileStyleSet(UnsignedCharVector data) {
        this.data = data;
    }

    public UnsignedCharVector getData() {
        return data;
    }
}
