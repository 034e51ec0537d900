/*
 * Holds bicycle stands as three parallel arrays; index i of lons, lats and descriptions together
 * describes one stand, and length counts descriptions.
 */
package cz.ixroza.cycleplanner.pojos;

public class BicycleStands {
    public final float[] lons;
    public final float[] lats;
    public final String[] descriptions;

    public final int length;

    public BicycleStands(float[] lons, float[] lats, String[] descriptions) {
        this.lons = lons;
        this.lats = lats;
        this.descriptions = descriptions;

        this.length = descriptions.length;
    }
}
