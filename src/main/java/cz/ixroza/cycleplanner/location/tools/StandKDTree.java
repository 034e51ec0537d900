/*
 * Builds a nearest-neighbour search tree over bicycle stands from the parallel arrays of a
 * BicycleStands object.
 */
package cz.ixroza.cycleplanner.location.tools;

import cz.ixroza.cycleplanner.location.BicycleStandNode;
import cz.ixroza.cycleplanner.pojos.BicycleStands;

import java.util.ArrayList;
import java.util.List;

public class StandKDTree {
    public static KDTree<BicycleStandNode> createKDTree (BicycleStands stands){
        List<BicycleStandNode> standsList = new ArrayList<BicycleStandNode>(stands.length);
        for (int i = 0; i < stands.length; i++) {
            // Index i ties each node to its slot in the parallel lons, lats and descriptions
            // arrays, which must each hold at least stands.length entries; longitude is passed
            // before latitude.
            standsList.add(i, new BicycleStandNode(i, stands.lons[i], stands.lats[i], stands.descriptions[i]));
        }
        return new KDTree<BicycleStandNode>(standsList);
    }
    
}
