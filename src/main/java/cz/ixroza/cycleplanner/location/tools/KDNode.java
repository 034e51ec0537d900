/*
 * A KD-tree node holding a point of any type and its left and right subtrees. The fields are final
 * and package-private, so tree code in the same package reads them directly and a node never
 * changes once built.
 */
package cz.ixroza.cycleplanner.location.tools;

/**
 * A node of {@link KDTree}.
 */
public class KDNode<T> {

    final KDNode<T> left;
    final KDNode<T> right;
    final T location;

    public KDNode(KDNode<T> left, KDNode<T> right, T location) {
        this.left = left;
        this.right = right;
        this.location = location;
    }
}
