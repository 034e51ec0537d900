/*
 * Persists a finished ride in the background: the location track is stored as JSON, then a header
 * row pointing at it is inserted with distance, duration, elevation and start time. When both
 * inserts succeed, it can announce the new header and open its detail screen, and it starts two
 * reverse-geocoding requests whose replies overwrite the placeholder origin and destination and
 * post an update event. headerId is set in the background step and read later by onPostExecute,
 * which starts the automatic feedback service only when a header was created and the preference
 * was on at construction time.
 */
package cz.ixroza.cycleplanner.dbtasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.ixroza.cycleplanner.geocoding.PeliasWrapper;
import cz.ixroza.cycleplanner.messages.OpToHeaderMessage;
import cz.ixroza.cycleplanner.messages.RecordUpdatedMessage;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.pojos.RecordedRoute;
import cz.ixroza.cycleplanner.provider.DataContract;
import cz.ixroza.cycleplanner.provider.LocationJson;
import cz.ixroza.cycleplanner.ui.RecordActivity;
import cz.ixroza.cycleplanner.utils.GeoUtils;
import cz.ixroza.cycleplanner.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SaveRecordTask extends AsyncTask<Integer, Void, Void> {
    private static final String TAG = SaveRecordTask.class.getSimpleName();

    /**
     * Bit flag passed to execute; when set, the ride is saved without posting OpToHeaderMessage or
     * opening RecordActivity.
     */
    public static final int FLAG_DO_NOT_OPEN_HISTORY = 1;

    private final long opId;
    /**
     * Stays 0 unless the header insert succeeds and its id parses; onPostExecute and the geocoding
     * callbacks read it.
     */
    private long headerId = 0L;
    /**
     * Written as origin and destination until geocoding replies; a failed lookup leaves it in
     * place.
     */
    public static final String PLACEHOLDER = "placeholder";

    private boolean sendAutomatic;

    private ContentResolver mContentResolver;
    private Context context;
    private RecordedRoute record;

    public SaveRecordTask(Context context, RecordedRoute record, long opId) {
        this.record = record;
        this.opId = opId;
        this.context = context;
        mContentResolver = context.getContentResolver();
        // The auto-send preference is read once here, not when the task finishes.
        sendAutomatic = PrefUtils.getAutoSendFeedback(context);
    }

    @Override
    protected Void doInBackground(Integer... flags) {

        // A track with fewer than two points is not stored at all, and headerId stays 0, so no
        // feedback service is started.
        if (record.getLocations().size() < 2){
            return null;
        }

        boolean openHistory = true;

        // Any flag with bit 0 set turns history opening off: execute(1) or execute(3) disables it,
        // while execute() or execute(2) leaves it on.
        for (Integer flag : flags){
            if ( (flag & FLAG_DO_NOT_OPEN_HISTORY) == FLAG_DO_NOT_OPEN_HISTORY ){
                openHistory = false;
            }
        }

        ContentValues recroute = new ContentValues();
        ContentValues header = new ContentValues();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // This is the same Location adapter that RecordLoader uses to parse this JSON back.
        gsonBuilder.registerTypeAdapter(Location.class, new LocationJson());

        Gson gson = gsonBuilder.create();

        String json = gson.toJson(record, RecordedRoute.class);

        recroute.put("json_recroute", json);

        Uri answerUri = mContentResolver.insert(DataContract.RecordedRouteEntry.CONTENT_URI, recroute);

        Log.d(TAG, "uri: " + answerUri);

        if (answerUri != null){

            // The provider's returned URI ends with the new row id, which the header references as
            // record_id.
            int recordId = Integer.parseInt(answerUri.getLastPathSegment());

            Pair<Long, Float> pair = GeoUtils.smartDurationDistance(record.getLocations());

            // origin and destination names are filled in later by reverse geocoding
            header.put("record_id", recordId);
            header.put("origin", PLACEHOLDER);
            header.put("destination", PLACEHOLDER);
            // The pair holds duration in first and distance in second.
            header.put("distance", pair.second);
            header.put("duration", pair.first);
            header.put("elevation", GeoUtils.totalElevation(record.getLocations()));
            header.put("date", GeoUtils.startTimestamp(record.getLocations()));

            Uri uriHeader = mContentResolver.insert(DataContract.RecordHeaderEntry.CONTENT_URI, header);

            if (uriHeader != null){
                String headerIdString = uriHeader.getLastPathSegment();
                try {
                    headerId = Long.parseLong(headerIdString);
                } catch (NumberFormatException e){
                    // Without a usable header id there is nothing to open or update, so the task
                    // stops and headerId remains 0.
                    return null;
                }
                if (openHistory) {
                    // Pairs the caller's opId with the new header id for any EventBus subscriber.
                    EventBus.getDefault().post(new OpToHeaderMessage(opId, headerId));
                }
                if (context != null){
                    if (openHistory){
                        Intent intent = RecordActivity.buildIntent(context, headerId);
                        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called
                        // from a Context that is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }

                // Geocodes the first point into the origin name; the reply arrives asynchronously,
                // possibly after this task has finished, and updates only the origin column of the
                // header.
                PeliasWrapper.getPlace(record.getLocations().get(0), new Callback<Place>() {
                    @Override
                    public void success(Place place, Response response) {
                        ContentValues update = new ContentValues();
                        update.put("origin", place.getHumanName());
                        mContentResolver.update(DataContract.RecordHeaderEntry.buildRecHeaderUri(headerId), update, null, null);
                        EventBus.getDefault().post(new RecordUpdatedMessage());
                    }
                    @Override
                    public void failure(RetrofitError error) {}
                });

                // Does the same for the last point and the destination column; the two replies may
                // arrive in either order, since each touches a different column.
                PeliasWrapper.getPlace(record.getLastLocation(), new Callback<Place>() {
                    @Override
                    public void success(Place place, Response response) {
                        ContentValues update = new ContentValues();
                        update.put("destination", place.getHumanName());
                        mContentResolver.update(DataContract.RecordHeaderEntry.buildRecHeaderUri(headerId), update, null, null);
                        EventBus.getDefault().post(new RecordUpdatedMessage());
                    }
                    @Override
                    public void failure(RetrofitError error) {}
                });
            }
        }

        return null;
    }

    /**
     * Runs on the main thread after doInBackground; headerId is nonzero only if the header row was
     * created.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        if (sendAutomatic && headerId != 0L){
            // The service sends every ride not yet sent automatically and marks each once sent.
            context.startService(new Intent(context, FeedbackAutoService.class));
        }
    }

}
