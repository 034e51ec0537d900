/*
 * Groups the origin, destination and numbered waypoints of a route request and lets them travel
 * between Android components as a Parcelable. Waypoints sit in a TreeMap, so getWaypoints and
 * waypointEntrySet follow ascending key order. writeToParcel writes origin, destination, the
 * waypoint count and then each key and place; the Parcel constructor must read them back in
 * exactly that order.
 */
package cz.ixroza.cycleplanner.pojos;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Objekt zapuzdrujuci vsetky waypointy a dalsie atributy poziadavky
 */
public class RequestPlaces implements Parcelable {
    private Place origin;
    private Place destination;
    private Map<Integer, Place> waypoints = new TreeMap<>();

    public RequestPlaces() {
    }

    protected RequestPlaces(Parcel in) {
        this.origin = in.readParcelable(Place.class.getClassLoader());
        this.destination = in.readParcelable(Place.class.getClassLoader());
        int mapSize = in.readInt();
        this.waypoints = new TreeMap<Integer, Place>();
        for (int i = 0; i < mapSize; i++) {
            Integer key = in.readInt();
            Place value = in.readParcelable(Place.class.getClassLoader());
            this.waypoints.put(key, value);
        }
    }

    /**
     * Numbers the waypoints 0, 1, 2 and so on in the collection's iteration order; a null
     * collection leaves the map empty.
     */
    public RequestPlaces(Place origin, Place destination, Collection<Place> waypoints) {
        this.origin = origin;
        this.destination = destination;
        if (waypoints != null) {
            int i = 0;
            for (Place place : waypoints) {
                this.waypoints.put(i, place);
                i++;
            }
        }
    }

    public Place getOrigin() {
        return origin;
    }

    public void setOrigin(Place origin) {
        this.origin = origin;
    }

    public Place getDestination() {
        return destination;
    }

    public void setDestination(Place destination) {
        this.destination = destination;
    }

    public void clearWaypoints() {
        waypoints.clear();
    }

    /**
     * Returns the live entry set, so removing through it changes this object's waypoints.
     */
    public Set<Map.Entry<Integer, Place>> waypointEntrySet() {
        return waypoints.entrySet();
    }

    /**
     * A live view sorted by key; e.g. with keys 5 and 2 the place under 2 comes first.
     */
    public Collection<Place> getWaypoints() {
        return waypoints.values();
    }

    /**
     * Entries whose keys are already present replace the places stored there.
     */
    public void addWaypoints(Map<Integer, Place> waypoints) {
        this.waypoints.putAll(waypoints);
    }

    @NonNull
    public Place getWaypoint(Integer key) {
        return waypoints.get(key);
    }

    /**
     * Returns the place previously stored under key, or null if there was none.
     */
    public Place putWaypoint(Integer key, Place value) {
        return waypoints.put(key, value);
    }

    public Place removeWaypoint(Integer key) {
        return waypoints.remove(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.origin, flags);
        dest.writeParcelable(this.destination, flags);
        dest.writeInt(this.waypoints.size());
        for (Map.Entry<Integer, Place> entry : waypoints.entrySet()) {
            dest.writeInt(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    public static final Parcelable.Creator<RequestPlaces> CREATOR = new Parcelable.Creator<RequestPlaces>() {
        @Override
        public RequestPlaces createFromParcel(Parcel source) {
            return new RequestPlaces(source);
        }

        @Override
        public RequestPlaces[] newArray(int size) {
            return new RequestPlaces[size];
        }
    };
}
