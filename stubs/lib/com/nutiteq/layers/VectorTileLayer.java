// Stand-in for the Nutiteq map SDK (not served here): the base map layer; the stand-in MapView draws no tiles.
package com.nutiteq.layers;

import com.nutiteq.datasources.TileDataSource;
import com.nutiteq.vectortiles.MBVectorTileDecoder;

public class VectorTileLayer extends Layer {
    private final TileDataSource dataSource;
    private final MBVectorTileDecoder decoder;

    public VectorTileLayer(TileDataSource dataSource, MBVectorTileDecoder decoder) {
        this.dataSource = dataSource;
        this.decoder = decoder;
    }

    public TileDataSource getDataSource() {
        return dataSource;
    }

    public MBVectorTileDecoder getTileDecoder() {
        return decoder;
    }
}
