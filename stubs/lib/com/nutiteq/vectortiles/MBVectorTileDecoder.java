// Stand-in for the Nutiteq map SDK (not served here): keeps the style set and its parameters; decodes no tiles.
package com.nutiteq.vectortiles;

import java.util.HashMap;
import java.util.Map;

public class MBVectorTileDecoder {
    private final MBVectorTileStyleSet styleSet;
    private final Map<String, String> parameters = new HashMap<String, String>();

    public MBVectorTileDecoder(MBVectorTileStyleSet styleSet) {
        this.styleSet = styleSet;
    }

    public void setStyleParameter(String name, String value) {
        parameters.put(name, value);
    }

    public String getStyleParameter(String name) {
        return parameters.get(name);
    }

    public MBVectorTileStyleSet getStyleSet() {
        return styleSet;
    }
}
