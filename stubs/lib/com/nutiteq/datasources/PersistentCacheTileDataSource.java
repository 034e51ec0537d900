// Stand-in for the Nutiteq map SDK (not served here): a cache in front of another tile source; no file is written.
package com.nutiteq.datasources;

public class PersistentCacheTileDataSource extends TileDataSource {
    private final TileDataSource dataSource;
    private final String databasePath;

    public PersistentCacheTileDataSource(TileDataSource dataSource, String databasePath) {
        this.dataSource = dataSource;
        this.databasePath = databasePath;
    }

    public TileDataSource getDataSource() {
        return dataSource;
    }

    public String getDatabasePath() {
        return databasePath;
    }
}
