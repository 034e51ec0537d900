/*
 * Loads all bicycle stands from the content provider on a background thread and hands them to a
 * weakly held callback on the main thread. A static cache, shared by every instance, is returned
 * without a query once a load has succeeded. Each finished run overwrites the cache, so a failed
 * run clears it and the next run queries again.
 */
package cz.ixroza.cycleplanner.dbtasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import cz.ixroza.cycleplanner.pojos.BicycleStands;
import cz.ixroza.cycleplanner.provider.DataContract;

import java.lang.ref.WeakReference;

public class LoadBicycleStands extends AsyncTask<Void, Void, BicycleStands> {

    private static final String TAG = LoadBicycleStands.class.getSimpleName();

    private static BicycleStands cache = null;

    private ContentResolver mContentResolver;
    /**
     * Held weakly so the task does not keep the caller alive. If the callback is gone when the
     * task finishes, the result is not delivered, though it is still cached.
     */
    private WeakReference<Callback> mRef;
    /**
     * Set on the worker thread when loading fails, reported on the main thread.
     */
    private Exception mError;

    public LoadBicycleStands(Context context, Callback callback) {

        mContentResolver = context.getContentResolver();
        mRef = new WeakReference<Callback>(callback);
    }

    @Override
    protected BicycleStands doInBackground(Void... params) {

        Cursor c = null;
        BicycleStands stands = null;

        // Serves the result of an earlier successful run; onPostExecute then stores the same
        // object again.
        if (cache != null)
            return cache;

        try {
            Uri standsUri = DataContract.StandEntry.CONTENT_URI;
            String[] columns = {
                    "lat",
                    "lon",
                    "description",
            };

            c = mContentResolver.query(standsUri, columns, null, null, null);

            // The arrays are sized to the row count. An empty table gives empty arrays and still
            // counts as a success.
            int nRows = c.getCount();

            float[] lats = new float[nRows];
            float[] lons = new float[nRows];
            String[] descriptions = new String[nRows];
            int index = 0;

            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Coordinates are stored as integer text in millionths of a degree, so "50087000"
                // becomes about 50.087f. Non-numeric text throws and fails the whole load.
                lats[index] = Integer.valueOf(c.getString(0)) / 1e6f;
                lons[index] = Integer.valueOf(c.getString(1)) / 1e6f;
                descriptions[index] = c.getString(2);
                index++;
                c.moveToNext();
            }

            // Longitudes are passed before latitudes.
            stands = new BicycleStands(lons, lats, descriptions);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // Reported once, by onPostExecute on the main thread.
            mError = e;
        } finally {
            if (c != null)
                c.close();
        }
        return stands;
    }

    @Override
    protected void onPostExecute(BicycleStands bicycleStands) {

        // Runs on the main thread, so the cache is replaced before the callback sees the result.
        cache = bicycleStands;

        if (mRef.get() != null) {
            // A null result is reported as a failure, with the stored error or, if none was
            // recorded, a generic one.
            if (bicycleStands != null)
                mRef.get().success(bicycleStands);
            else
                mRef.get().failure(mError != null ? mError : new RuntimeException("Nothing found"));
        }
    }

    /**
     * Exactly one method is called for each finished run, on the main thread, unless the callback
     * was already collected.
     */
    public static interface Callback {

        /** Method invoked after the stands were loaded. */
        void success(BicycleStands bicycleStands);

        /** Method invoked when loading the stands failed. */
        void failure(Exception e);
    }
}
