/*
 * Abstract contract each k-d tree element implements: an ordering per axis for splitting, and
 * squared distances used to prune nearest-neighbour search.
 */
package cz.ixroza.cycleplanner.location.tools;

import java.util.Comparator;

public abstract class KDNodeComparator<T> {
    protected abstract Comparator<T> getComparator(int axis);
    protected abstract double axisSquaredDistance(T o, int axis);
    protected abstract double squaredDistance(T o);

}
