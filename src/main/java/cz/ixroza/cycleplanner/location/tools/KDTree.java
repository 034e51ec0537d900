package cz.ixroza.cycleplanner.location.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Three-dimensional k-d tree, cycling the split axis by depth. An empty input list leaves root
 * null, and then nothing is found.
 */
public class KDTree<T extends KDNodeComparator<T>> {
	
	private KDNode<T> root;

    public KDTree(List<T> list) {
        // Copy so that sorting during the build never reorders the caller's list.
        root = createKDTree(new ArrayList<T>(list), 0);
    }

    /**
     * Find the closest node to a given point
     * @param n - Search point
     * @return - Returns closest Object
     */
	public T findNearest(T n) {
		return root == null ? null : findNearest(root, n, 0).location;
	}

    /**
     * Creates a new KDTree from a list of nodes
     * @param list - Nodes to add to the tree
     * @param depth - Depth to start splitting from
     * @return Root of KDTree
     */
	private KDNode<T> createKDTree(List<T> list, int depth){
		KDNode<T> node;
		if(list.isEmpty()) {
			node = null;
		} else {
			// Orders by the current axis using the first element's comparator; all elements are
			// assumed to share it.
			Collections.sort(list, list.get(0).getComparator(depth % 3));
            int m;
            // Moves the split index past a run of keys equal on this axis, so everything right of
            // m compares greater. Example: keys [1,2,3,3,4] start at m=2, stop at m=3, leaving [4]
            // on the right.
            for (m = list.size()/2; m + 1 < list.size(); m++)
                if (list.get(m).getComparator(depth%3).compare(list.get(m), list.get(m+1)) != 0)
                    break;

			// The sublists are copied so each recursive sort works on its own list, not a view of
			// this one.
			node = new KDNode<T>(
                    createKDTree(new ArrayList<T>(list.subList(0, m)), depth+1),
                    createKDTree(new ArrayList<T>(list.subList(m + 1, list.size())), depth+1),
                    list.get(m));
		}
		return node;
		
	}

    /**
     * Find a node part of the tree of a given point
     * @param n - Search point
     * @param depth - Depth to start looking from
     * @return Closest node in the KDTree
     */

    private KDNode<T> findNearest(KDNode<T> currentBest, T n, int depth) {

        // Requires a non-null node. Ties on the axis descend to the right.
        int compare = n.getComparator(depth%3).compare(n, currentBest.location);

        KDNode<T> subBranch = compare < 0 ? currentBest.left : currentBest.right;
        KDNode<T> otherBranch = compare < 0 ? currentBest.right : currentBest.left;

        // With no subtree on n's side, this node is the only candidate so far.
        KDNode<T> subBest = (subBranch == null) ? currentBest : findNearest(subBranch, n, depth+1);

        // Strict comparison: on equal distance, the result from the subtree wins.
        if (currentBest.location.squaredDistance(n) < subBest.location.squaredDistance(n))
            subBest = currentBest;

        // The far side can only hold something closer if the splitting plane is nearer than the
        // current best. Both sides of this test are squared distances, so they compare directly.
        if (otherBranch != null && currentBest.location.axisSquaredDistance(n, depth%3) < subBest.location.squaredDistance(n)) {
            KDNode<T> possibleBest = findNearest(otherBranch, n, depth+1);
            if (possibleBest.location.squaredDistance(n) < subBest.location.squaredDistance(n))
                subBest = possibleBest;
        }

        return subBest ;
    }


}
