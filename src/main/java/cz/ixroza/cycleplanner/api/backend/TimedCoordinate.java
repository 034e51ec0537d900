/*
 * Extends Coordinate with a timestamp string. The timestamp is either given as text or built from
 * epoch milliseconds, with positions given in degrees. Equality and hashing add the timestamp to
 * the base coordinate's.
 */
package cz.ixroza.cycleplanner.api.backend;

import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimedCoordinate extends Coordinate {

	/**
	 * Scale between degrees and the integer millionths of a degree that Coordinate stores.
	 */
	private static final double E6 = 1e6;

	/**
	 * The Z pattern yields an offset such as +0100, which the epoch constructor then reshapes.
	 */
	private static final SimpleDateFormat dateFormat =
	        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

	@Expose
	private final String timestamp;

	/**
	 * Builds an empty instance, as Gson may do when deserializing; timestamp stays null until set
	 * from JSON.
	 */
	private TimedCoordinate(){
		timestamp = null;
	}

	public TimedCoordinate(final int latE6, final int lonE6,
			final int elevation, final String timeStamp) {
		super(latE6, lonE6, elevation);
		timestamp = timeStamp;
	}

	public TimedCoordinate(final int latE6, final int lonE6,
			final int elevation, SpecialCoordinateType type, final String timeStamp) {
		super(latE6, lonE6, elevation, type);
		timestamp = timeStamp;
	}

	/**
	 * Casts truncate toward zero: lat 50.5 becomes 50500000 and elevation 245.9 becomes 245.
	 */
	public TimedCoordinate(double lat, double lon, double elevation, long timestamp) {
		super((int) (lat * E6), (int) (lon * E6), (int) elevation);
		String timestampStr = dateFormat.format(new Date(timestamp));
		// Inserts a colon two characters from the end, turning an offset of +0100 into +01:00.
		this.timestamp = new StringBuilder(timestampStr).insert(timestampStr.length() - 2, ":").toString();
	}
	
	public String getTimestamp() {
		return timestamp;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((timestamp == null) ? 0 : timestamp.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (! super.equals(obj))
			return false;
		// Requires the exact class, so a TimedCoordinate never equals a plain Coordinate.
		if (getClass() != obj.getClass())
			return false;
		TimedCoordinate other = (TimedCoordinate) obj;
		if (timestamp == null) {
			if (other.timestamp != null)
				return false;
		} else if (!timestamp.equals(other.timestamp))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "TimedCoordinate [timestamp=" + timestamp + ", latE6=" + getLatE6() + ", lonE6=" +
				getLonE6()+ ", elevation=" + getElevation() + ", type=" + getType() + "]";
	}
}
