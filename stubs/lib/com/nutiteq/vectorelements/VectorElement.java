// Stand-in for the Nutiteq map SDK (not served here): a map element with string meta data.
package com.nutiteq.vectorelements;

import java.util.HashMap;
import java.util.Map;

public abstract class VectorElement {
    private final Map<String, String> metaData = new HashMap<String, String>();

    /** Null when the key is not set. */
    public String getMetaDataElement(String key) {
        return metaData.get(key);
    }

    public void setMetaDataElement(String key, String value) {
        metaData.put(key, value);
    }
}
