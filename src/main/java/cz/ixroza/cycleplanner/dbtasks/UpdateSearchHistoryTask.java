/*
 * Refreshes the timestamp of one search-history row to the current time in seconds, in the
 * background, addressing the row by the Place's database id; only the first Place passed is used.
 */
package cz.ixroza.cycleplanner.dbtasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.provider.DataContract;

public class UpdateSearchHistoryTask extends AsyncTask<Place, Void, Void> {

    private ContentResolver mContentResolver;

    public UpdateSearchHistoryTask(Context context){
        mContentResolver = context.getContentResolver();
    }

    @Override
    protected Void doInBackground(Place... places) {
        if (places != null) {
            Place place = places[0];
            // Skips a null place or an id of 0, the same rule UpdatePlaceAccessedTask applies.
            if (place != null && place.getDbId() != 0L){
                Uri uri = DataContract.SearchHistoryEntry.buildSearchHistoryUri(place.getDbId());
                ContentValues cv = new ContentValues();
                // Written in seconds, matching what SaveSearchHistoryTask writes on insert.
                cv.put("timestamp", System.currentTimeMillis()/1000L);
                mContentResolver.update(uri, cv, null, null);
            }
        }
        return null;
    }
}
