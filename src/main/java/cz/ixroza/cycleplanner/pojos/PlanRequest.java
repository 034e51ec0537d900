/*
 * Carries the places of a planning request, keyed by integer, together with a speed string, and
 * passes them between Android components as a Parcelable. writeToParcel writes the entry count,
 * then each key and place in the map's iteration order, then the speed string; the Parcel
 * constructor reads back in that same order, so both sides must change together.
 */
package cz.ixroza.cycleplanner.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class PlanRequest implements Parcelable {
    public final Map<Integer, Place> places;
    public final String speedString;

    public PlanRequest(Map<Integer, Place> places, String speedString) {
        this.places = places;
        this.speedString = speedString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.places.size());
        for (Map.Entry<Integer, Place> entry : places.entrySet()) {
            dest.writeInt(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
        dest.writeString(this.speedString);
    }

    protected PlanRequest(Parcel in) {
        int mapSize = in.readInt();
        // A HashMap keeps no key order, so entries come back unordered even when the written map
        // was sorted.
        this.places = new HashMap<Integer, Place>(mapSize);
        for (int i = 0; i < mapSize; i++) {
            Integer key = in.readInt();
            Place value = in.readParcelable(Place.class.getClassLoader());
            this.places.put(key, value);
        }
        this.speedString = in.readString();
    }

    public static final Parcelable.Creator<PlanRequest> CREATOR = new Parcelable.Creator<PlanRequest>() {
        @Override
        public PlanRequest createFromParcel(Parcel source) {
            return new PlanRequest(source);
        }

        @Override
        public PlanRequest[] newArray(int size) {
            return new PlanRequest[size];
        }
    };
}
