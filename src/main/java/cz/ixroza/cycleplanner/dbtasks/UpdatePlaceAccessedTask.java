/*
 * Stamps a saved place's last_access column with the current time in seconds, in the background,
 * addressing the row by the Place's database id; only the first Place passed is used.
 */
package cz.ixroza.cycleplanner.dbtasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.provider.DataContract;

public class UpdatePlaceAccessedTask extends AsyncTask<Place, Void, Void> {

    private ContentResolver mContentResolver;

    public UpdatePlaceAccessedTask(Context context){
        mContentResolver = context.getContentResolver();
    }

    @Override
    protected Void doInBackground(Place... places) {
        if (places != null) {
            Place place = places[0];
            // A null place or an id of 0 is treated as having no row and is skipped, the same rule
            // SavePlaceTask applies.
            if (place != null && place.getDbId() != 0L){
                Uri uri = DataContract.PlaceEntry.buildPlacesUri(place.getDbId());
                ContentValues cv = new ContentValues();
                cv.put("last_access", System.currentTimeMillis()/1000L);
                mContentResolver.update(uri, cv, null, null);
            }
        }
        return null;
    }
}
