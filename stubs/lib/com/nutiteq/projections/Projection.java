// Stand-in for the Nutiteq map SDK (not served here): converts between WGS84 (lon, lat) and map units.
package com.nutiteq.projections;

import com.nutiteq.core.MapPos;

public abstract class Projection {
    public abstract MapPos fromWgs84(MapPos wgs84);

    public abstract MapPos toWgs84(MapPos pos);
}
