/*
 * Stores a place as a saved place in the background and, when the place carries a database id,
 * removes the search-history row with that id.
 */
package cz.ixroza.cycleplanner.dbtasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.provider.DataContract;

public class SavePlaceTask extends AsyncTask<Void, Void, Void> {

    private ContentResolver mContentResolver;
    private String name;
    private Place place;

    /**
     * Chooses the stored name: the given name, else the place's human-readable name, else a
     * localized default string when both are empty.
     */
    public SavePlaceTask(Context context, Place place, String name){
        mContentResolver = context.getContentResolver();
        this.place = place;
        this.name = name;
        if (TextUtils.isEmpty(name)){
            if (TextUtils.isEmpty(place.getHumanName())) {
                this.name = context.getString(R.string.empty_place_name);
            } else {
                this.name = place.getHumanName();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        long searchId = place.getDbId();
        ContentValues contentValues = new ContentValues();
        boolean saved = true;
        contentValues.put("city", place.getCity());
        contentValues.put("street", place.getStreet());
        // db_name is the name lowercased with all whitespace removed, so "Home Sweet" becomes
        // "homesweet".
        contentValues.put("db_name", name.toLowerCase().replaceAll("\\s",""));
        contentValues.put("name", name);
        contentValues.put("lat", place.getLatitude());
        contentValues.put("lon", place.getLongitude());
        // saved is written as the text "yes", whereas SaveSearchHistoryTask writes a boolean false
        // into its saved column.
        contentValues.put("saved", saved ? "yes" : "no");
        mContentResolver.insert(DataContract.PlaceEntry.CONTENT_URI, contentValues);
        // a saved place no longer needs its search history entry
        if (searchId != 0L) {
            mContentResolver.delete(
                    DataContract.SearchHistoryEntry.buildSearchHistoryUri(searchId), null, null);
        }
        return null;
    }
}
