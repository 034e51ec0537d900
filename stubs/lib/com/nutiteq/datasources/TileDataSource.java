// Stand-in for the Nutiteq map SDK (not served here): a tile source; this stand-in loads no tiles.
package com.nutiteq.datasources;

public abstract class TileDataSource {
}
