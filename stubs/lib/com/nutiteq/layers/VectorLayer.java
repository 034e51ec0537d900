// Stand-in for the Nutiteq map SDK (not served here): shows the elements of a local vector data source.
package com.nutiteq.layers;

import com.nutiteq.datasources.LocalVectorDataSource;

public class VectorLayer extends Layer {
    private final LocalVectorDataSource dataSource;

    public VectorLayer(LocalVectorDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public LocalVectorDataSource getDataSource() {
        return dataSource;
    }
}
