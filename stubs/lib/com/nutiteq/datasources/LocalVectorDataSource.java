// Stand-in for the Nutiteq map SDK (not served here): an in-memory list of vector elements.
package com.nutiteq.datasources;

import com.nutiteq.core.MapBounds;
import com.nutiteq.core.MapPos;
import com.nutiteq.projections.Projection;
import com.nutiteq.ui.MapView;
import com.nutiteq.vectorelements.Billboard;
import com.nutiteq.vectorelements.Line;
import com.nutiteq.vectorelements.VectorElement;
import com.nutiteq.wrappedcommons.MapPosVector;
import com.nutiteq.wrappedcommons.VectorElementVector;

import java.util.ArrayList;
import java.util.List;

public class LocalVectorDataSource {
    private final Projection projection;
    private final List<VectorElement> elements = new ArrayList<VectorElement>();

    public LocalVectorDataSource(Projection projection) {
        this.projection = projection;
    }

    public Projection getProjection() {
        return projection;
    }

    public void add(VectorElement element) {
        elements.add(element);
        MapView.requestRedraw();
    }

    public boolean remove(VectorElement element) {
        boolean removed = elements.remove(element);
        MapView.requestRedraw();
        return removed;
    }

    public void removeAll() {
        elements.clear();
        MapView.requestRedraw();
    }

    /** A copy: later changes to the source do not show in it. */
    public VectorElementVector getAll() {
        VectorElementVector all = new VectorElementVector();
        for (VectorElement element : elements) {
            all.add(element);
        }
        return all;
    }

    /** The box around all points of all elements; empty bounds when there are none. */
    public MapBounds getDataExtent() {
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        for (VectorElement element : elements) {
            List<MapPos> poses = new ArrayList<MapPos>();
            // Only Billboard positions and Line points count towards the extent here, and elements
            // of any other kind add nothing, whereas the SDK takes each element's own geometry
            // bounds.
            if (element instanceof Billboard) {
                poses.add(((Billboard) element).getPos());
            } else if (element instanceof Line) {
                MapPosVector v = ((Line) element).getPoses();
                for (int i = 0; i < v.size(); i++) {
                    poses.add(v.get(i));
                }
            }
            for (MapPos p : poses) {
                minX = Math.min(minX, p.getX());
                minY = Math.min(minY, p.getY());
                maxX = Math.max(maxX, p.getX());
                maxY = Math.max(maxY, p.getY());
            }
        }
        if (minX > maxX) {
            return new MapBounds();
        }
        return new MapBounds(new MapPos(minX, minY), new MapPos(maxX, maxY));
    }
}
