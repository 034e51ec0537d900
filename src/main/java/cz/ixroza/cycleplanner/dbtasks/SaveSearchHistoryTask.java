/*
 * Inserts one search-history row in the background from the first Place passed to execute; further
 * places are ignored, and a null array does nothing.
 */
package cz.ixroza.cycleplanner.dbtasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.provider.DataContract;

public class SaveSearchHistoryTask extends AsyncTask<Place, Void, Void> {

    private ContentResolver mContentResolver;

    public SaveSearchHistoryTask(Context context){
        mContentResolver = context.getContentResolver();
    }

    @Override
    protected Void doInBackground(Place... places) {

        if (places != null) {

            Place searchPlace = places[0];

            ContentValues values = new ContentValues();

            values.put("city", searchPlace.getCity());
            values.put("street", searchPlace.getStreet());
            values.put("db_name", searchPlace.getDbname());
            values.put("name", searchPlace.getName());
            values.put("lat", searchPlace.getLatitude());
            values.put("lon", searchPlace.getLongitude());
            values.put("saved", false);
            // The timestamp is in seconds, the same unit UpdateSearchHistoryTask writes, unlike
            // the millisecond timestamps of the route cache.
            values.put("timestamp", System.currentTimeMillis()/1000L);

            mContentResolver.insert(DataContract.SearchHistoryEntry.CONTENT_URI, values);
        }

        return null;
    }
}
