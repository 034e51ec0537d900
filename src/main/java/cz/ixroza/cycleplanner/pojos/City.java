/*
 * Describes a city by a database id, a center point, a bounding box given by its four edges, a
 * country, a name and whether it has stands. The name-only constructor leaves id and coordinates
 * at zero and stands false, while the full constructor sets every field. getCenter turns the
 * stored center coordinates into an Android Location on first call and caches it.
 */
package cz.ixroza.cycleplanner.pojos;

import android.location.Location;

public class City {

    private long dbId = 0;

    private double centerLongitude = 0;
    private double centerLatitude = 0;
    private double boxRightLongitude = 0;
    private double boxBottomLatitude = 0;
    private double boxLeftLongitude = 0;
    private double boxTopLatitude = 0;
    private String country = "";
    private String name;
    /**
     * Cached result of getCenter, null until first requested; being transient, Java serialization
     * skips it.
     */
    private transient Location center;
    private boolean stands;


    public City(String name) {
        this.name = name;
        this.stands = false;
    }

    public City(long dbId, double centerLongitude, double centerLatitude, double boxRightLongitude,
                double boxBottomLatitude, double boxLeftLongitude, double boxTopLatitude,
                String country, String name, boolean stands) {
        this.dbId = dbId;
        this.centerLongitude = centerLongitude;
        this.centerLatitude = centerLatitude;
        this.boxRightLongitude = boxRightLongitude;
        this.boxBottomLatitude = boxBottomLatitude;
        this.boxLeftLongitude = boxLeftLongitude;
        this.boxTopLatitude = boxTopLatitude;
        this.country = country;
        this.name = name;
        this.stands = stands;
    }

    public Location getCenter() {
        // Built once and reused afterwards; the center coordinates have no setters, so the cached
        // Location cannot drift from them. The provider string only labels the Location.
        if (center == null) {
            center = new Location("CityObject");
            center.setLatitude(centerLatitude);
            center.setLongitude(centerLongitude);
        }

        return center;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDbId() {
        return dbId;
    }

    public double getBoxBottomLatitude() {
        return boxBottomLatitude;
    }

    public double getBoxLeftLongitude() {
        return boxLeftLongitude;
    }

    public double getBoxRightLongitude() {
        return boxRightLongitude;
    }

    public double getBoxTopLatitude() {
        return boxTopLatitude;
    }

    public boolean hasStands() {
        return stands;
    }

    @Override
    public String toString() {
        // center prints as null until getCenter has been called at least once.
        return "City{" +
                "dbId=" + dbId +
                ", centerLongitude=" + centerLongitude +
                ", centerLatitude=" + centerLatitude +
                ", boxRightLongitude=" + boxRightLongitude +
                ", boxBottomLatitude=" + boxBottomLatitude +
                ", boxLeftLongitude=" + boxLeftLongitude +
                ", boxTopLatitude=" + boxTopLatitude +
                ", country='" + country + '\'' +
                ", name='" + name + '\'' +
                ", center=" + center +
                ", stands=" + stands +
                '}';
    }
}
