// Stand-in for the Nutiteq map SDK (not served here): names the online source; nothing is fetched.
package com.nutiteq.datasources;

public class NutiteqOnlineTileDataSource extends TileDataSource {
    private final String source;

    public NutiteqOnlineTileDataSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
