/*
 * Loads one recorded ride off the main thread for a Loader client. It reads the header row by id,
 * then uses the record id found there to fetch the ride's JSON track, parses it and assembles
 * everything into a FullRecord. Both cursors are kept in fields so onCanceled can close them if
 * the load is abandoned. The constructor marks the content as changed so that the first
 * onStartLoading triggers a load.
 */
package cz.ixroza.cycleplanner.dbtasks;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.ixroza.cycleplanner.pojos.FullRecord;
import cz.ixroza.cycleplanner.pojos.RecordedRoute;
import cz.ixroza.cycleplanner.provider.DataContract;
import cz.ixroza.cycleplanner.provider.LocationJson;
import cz.ixroza.cycleplanner.utils.GeoUtils;

public class RecordLoader extends AsyncTaskLoader<FullRecord> {

    private static final String TAG = RecordLoader.class.getSimpleName();

    private final long headerId;
    Cursor mCursorHeader;
    Cursor mCursorData;

    public RecordLoader(Context ctx, long headerId) {
        super(ctx);
        this.headerId = headerId;
        // Sets the content-changed flag so that takeContentChanged in onStartLoading returns true
        // once and the first start actually loads; later starts reload only after another content
        // change.
        onContentChanged();
    }

    @Override
    public FullRecord loadInBackground() {
        Log.d(TAG, "loadInBackground");

        Uri uri = DataContract.RecordHeaderEntry.buildRecHeaderUri(headerId);

        FullRecord.Builder builder = new FullRecord.Builder();

        Log.d(TAG, uri.toString());

        mCursorHeader = getContext().getContentResolver().query(uri, DataContract.RecordHeaderEntry.getColumns(),
                null, null, null);

        // If no header row exists, the builder is built with no fields set.
        if (mCursorHeader.moveToFirst()){

            builder.setHeaderId(headerId);
            builder.setDistance(mCursorHeader.getDouble(DataContract.RecordHeaderEntry.COL_DISTANCE));
            builder.setDuration(mCursorHeader.getLong(DataContract.RecordHeaderEntry.COL_DURATION));
            builder.setStartTimestamp(mCursorHeader.getLong(DataContract.RecordHeaderEntry.COL_DATE));
            builder.setHasDpnk(mCursorHeader.getInt(DataContract.RecordHeaderEntry.COL_HASDPNK) != 0);
            builder.setHasFeedback(mCursorHeader.getInt(DataContract.RecordHeaderEntry.COL_HASFEEDBACK) != 0);
            builder.setHasAutoFeedback(mCursorHeader.getInt(DataContract.RecordHeaderEntry.COL_HASAUTOFEEDBACK) != 0);
            builder.setOrigin(mCursorHeader.getString(DataContract.RecordHeaderEntry.COL_ORIGIN));
            builder.setDestination(mCursorHeader.getString(DataContract.RecordHeaderEntry.COL_DESTINATION));
            long recordId = mCursorHeader.getLong(DataContract.RecordHeaderEntry.COL_RECORD);
            builder.setRecordId(recordId);

            Uri jsonUri = DataContract.RecordedRouteEntry.buildRecRoutesUri(recordId);
            final String[] jsonProjection = { "json_recroute" };

            // The recorded track lives in a separate table keyed by the record id read from the
            // header, so this query needs the header first.
            mCursorData = getContext().getContentResolver().query(jsonUri, jsonProjection, null, null, null);

            if (mCursorData.moveToFirst()){

                String json = mCursorData.getString(0);
                builder.setJsonRecord(json);

                GsonBuilder gsonBuilder = new GsonBuilder();
                // Location needs this custom adapter; SaveRecordTask serializes with the same one,
                // so the two must stay in step.
                gsonBuilder.registerTypeAdapter(Location.class, new LocationJson());
                Gson gson = gsonBuilder.create();

                RecordedRoute rec = gson.fromJson(json, RecordedRoute.class);
                builder.setRecord(rec);
                // The end time is taken from the parsed locations, not from the header.
                builder.setEndTimestamp(GeoUtils.endTimestamp(rec.getLocations()));
            }
            mCursorData.close();
        }
        mCursorHeader.close();

        return builder.build();
    }

    @Override
    public void onCanceled(FullRecord fullRecord) {
        super.onCanceled(fullRecord);
        // Closes whichever cursors loadInBackground opened, since a cancelled load may stop before
        // its own close calls.
        if (mCursorHeader != null) { mCursorHeader.close(); }
        if (mCursorData != null) { mCursorData.close(); }
    }

    @Override
    protected void onStartLoading() {
        if (takeContentChanged()) {
            forceLoad();
        }
    }
}
