/*
 * Loads every city row from the content provider once, ordered by localized name, into a static
 * list that all lookups share. Each public method first triggers that load. It then either returns
 * the list or scans it linearly, for the nearest city or for a database id.
 */
package cz.ixroza.cycleplanner.dbtasks;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import cz.ixroza.cycleplanner.pojos.City;
import cz.ixroza.cycleplanner.provider.DataContract;

import java.util.ArrayList;
import java.util.List;

public class Cities {

	private static final String TAG = Cities.class.getSimpleName();

	/**
	 * Filled only by the constructor. A failed query leaves it empty or partly filled, and because
	 * instance is still set, it is not loaded again.
	 */
	private static List<City> cities = new ArrayList<City>();

	private static Cities instance = null;

	/**
	 * Order matters: the constructor reads these columns by index, in the order City's constructor
	 * takes them.
	 */
	private static final String[] COLUMNS = {
		"city._id",
		"center_lon",
		"center_lat",
		"bound_right_lon",
		"bound_bottom_lat",
		"bound_left_lon",
		"bound_top_lat",
		"country",
		"name",
		"has_stands" };

	private Cities(Context context) {

		Cursor c = null;

		try {
			Uri citiesUri = DataContract.CityEntry.CONTENT_URI;
			String orderBy = "name COLLATE LOCALIZED ASC";

			c = context.getContentResolver().query(citiesUri, COLUMNS, null, null, orderBy);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				// has_stands is stored as an integer, and any nonzero value means true.
				City city = new City(c.getLong(0), c.getDouble(1), c.getDouble(2), c.getDouble(3),
					c.getDouble(4), c.getDouble(5), c.getDouble(6), c.getString(7), c.getString(8),
					c.getInt(9) != 0);

				cities.add(city);

				c.moveToNext();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (c != null)
				c.close();
		}
	}

	private static void init(Context context) {

		if (instance == null) {
			synchronized (Cities.class) {
				if (instance == null) {
					instance = new Cities(context);
				}
			}
		}
	}

	public static List<City> getCities(Context context) {

		init(context);
		return cities;
	}

	/**
	 * Returns null when the list is empty. On equal distances the earlier city in name order wins,
	 * because only a strictly smaller distance replaces it.
	 */
	public static City getClosest(Context context, Location location) {
		init(context);
		City selected = null;
		float minDist = Float.MAX_VALUE;
		for (City city : cities) {
			float dist = city.getCenter().distanceTo(location);
			if (dist < minDist) {
				minDist = dist;
				selected = city;
			}
		}
		return selected;
	}

	/**
	 * Returns null when no city has that id.
	 */
	public static City getById(Context context, long dbId) {
		init(context);
		for (City city : cities) {
			if (city.getDbId() == dbId)
				return city;
		}
		return null;
	}
}
