/*
 * Streams the user's saved places inside the current city's bounding box to EventBus subscribers,
 * most recently accessed first. It asks for one row more than the requested count n and flags that
 * extra row, so a flagged message appears only when more than n places match.
 */
package cz.ixroza.cycleplanner.dbtasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import cz.ixroza.cycleplanner.messages.SavedPlaceMessage;
import cz.ixroza.cycleplanner.pojos.City;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.provider.DataContract;
import cz.ixroza.cycleplanner.utils.PrefUtils;

import de.greenrobot.event.EventBus;

public class LoadPlacesTask extends AsyncTask<Integer, Place, Void> {

	private static final String TAG = LoadPlacesTask.class.getSimpleName();

	private ContentResolver mContentResolver;
	private City mCity;
	/**
	 * The creating context's hashCode, put into every message so that results for that context can
	 * be told apart.
	 */
	private int parentHashCode;

	public LoadPlacesTask(Context context) {
		mContentResolver = context.getContentResolver();
		// Resolved when the task is built, on the caller's thread. Cities may load its list here
		// on first use.
		mCity = Cities.getById(context, PrefUtils.getCityDbId(context));
		parentHashCode = context.hashCode();
	}

	@Override
	protected Void doInBackground(Integer... params) {

		Cursor c = null;

		int n = 0;
		// With no params array n stays 0, so one row is requested and it is posted flagged.
		if (params != null)
			n = params[0];

		try {
			Uri placesUri = DataContract.PlaceEntry.CONTENT_URI.buildUpon()
					.appendQueryParameter("limit", String.valueOf(n + 1)).build();

			String selection = "saved = 'yes' AND "
					+ ORMTools.sqlSelectionBoundingBox(mCity);

			String orderBy = "last_access DESC";
			Log.d(TAG, selection);
			c = mContentResolver.query(placesUri, DataContract.PlaceEntry.getColumns(), selection,
					null, orderBy);

			int found = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				found++;

				Place place = ORMTools.loadSavedPlace(c);

				// Example: n = 5 asks for 6 rows. Rows 1 to 5 are posted plain, and a sixth, if
				// found, is posted with true.
				if (found != n + 1) {
					EventBus.getDefault().post(new SavedPlaceMessage(parentHashCode, place));
				}
				else {
					EventBus.getDefault().post(new SavedPlaceMessage(parentHashCode, place, true));
				}

				c.moveToNext();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return null;

	}
}
