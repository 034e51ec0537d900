/*
 * A place the user plans to or from, passed between screens as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same field order, because fields are read back by position, not
 * by name. getHumanName, getNameAndCity and getAddress combine the optional text fields for
 * display and leave out missing parts.
 */
package cz.ixroza.cycleplanner.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A place the user can plan to or from. dbId 0 means it is stored nowhere.
 */
public class Place implements Parcelable {

    /**
     * Seeded from the clock, so ids differ from those of an earlier run.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private String city;
    private String street;
    private String name;
    private String dbname;
    private double latitude;
    private double longitude;
    private long dbId;
    private boolean saved;

    public Place() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field must be added
     * at the same position in both.
     */
    protected Place(Parcel in) {
        city = in.readString();
        street = in.readString();
        name = in.readString();
        dbname = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        dbId = in.readLong();
        // The boolean travels as one byte, and any non-zero byte reads as true.
        saved = in.readByte() != 0;
    }

    /**
     * The counter is atomic, so each call returns a distinct value, one more than the last, even
     * across threads.
     */
    public static long generateId() {
        return NEXT_ID.incrementAndGet();
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDbname() {
        return dbname;
    }

    public void setDbname(String dbname) {
        this.dbname = dbname;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    /**
     * The name, or the street when there is no name.
     */
    public String getHumanName() {
        // Only null falls back to the street; an empty name is still returned.
        return name != null ? name : street;
    }

    /**
     * "name, city"; parts that are missing are left out.
     */
    public String getNameAndCity() {
        return join(getHumanName(), city);
    }

    /**
     * "street, city"; parts that are missing are left out.
     */
    public String getAddress() {
        return join(street, city);
    }

    /**
     * Null and empty both count as missing. join("Main St", null) gives "Main St", join(null,
     * "Brno") gives "Brno", and join("Main St", "Brno") gives "Main St, Brno". When the first part
     * is missing, the second is returned as it is, or an empty string if it is null.
     */
    private static String join(String first, String second) {
        if (first == null || first.isEmpty()) {
            return second != null ? second : "";
        }
        if (second == null || second.isEmpty()) {
            return first;
        }
        return first + ", " + second;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no special content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeString(street);
        dest.writeString(name);
        dest.writeString(dbname);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(dbId);
        // Written as 1 or 0, matching the non-zero check in the Parcel constructor.
        dest.writeByte((byte) (saved ? 1 : 0));
    }

    /**
     * Android rebuilds a Parcelable through a public static field with exactly this name.
     */
    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    @Override
    public String toString() {
        return "Place{" +
                "city='" + city + '\'' +
                ", street='" + street + '\'' +
                ", name='" + name + '\'' +
                ", dbname='" + dbname + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", dbId=" + dbId +
                ", saved=" + saved +
                '}';
    }
}
