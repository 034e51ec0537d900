/*
 * Sends ride feedback to the backend on an AsyncTask background thread. The constructor chosen
 * sets the payload: a recorded route given as an object or as JSON, a bare text message, or a user
 * rating with five problem flags. Only the rating constructor sets notify, which selects the full
 * rating payload and marks the result as not a simple answer. doInBackground rebuilds the route
 * from JSON if needed, turns each recorded Location into a TimedCoordinate, gzips the serialized
 * CycleplannerFeedback and POSTs it. The outcome is posted on the default EventBus as
 * FeedbackMessage or FeedbackErrorMessage carrying dbId.
 */
package cz.ixroza.cycleplanner.routing;

import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import cz.ixroza.cycleplanner.api.backend.CycleplannerFeedback;
import cz.ixroza.cycleplanner.api.backend.TimedCoordinate;
import cz.ixroza.cycleplanner.messages.FeedbackErrorMessage;
import cz.ixroza.cycleplanner.messages.FeedbackMessage;
import cz.ixroza.cycleplanner.pojos.RecordedRoute;
import cz.ixroza.cycleplanner.provider.LocationJson;
import cz.ixroza.cycleplanner.utils.NetworkHelper;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * On background sends feedback to the backend.
 *
 * Posts {@link cz.ixroza.cycleplanner.messages.FeedbackErrorMessage} or {@link cz.ixroza.cycleplanner.messages.FeedbackMessage} upon failure or success.
 *
 * @see cz.ixroza.cycleplanner.messages.FeedbackErrorMessage
 * @see cz.ixroza.cycleplanner.messages.FeedbackMessage
 */
public class FeedbackTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = FeedbackTask.class.getSimpleName();

    /**
     * Media type of the POST body; it stays JSON even when the body is gzipped.
     */
    public final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Construct automatic feedback task from the recorded route.
     *
     * @param record the current plan and route
     * @param dbId the database id
     */
    public FeedbackTask(RecordedRoute record, long dbId) {
        this.record = record;
        this.dbId = dbId;
        // Automatic feedback carries fixed text and notify false, so listeners receive
        // simpleAnswer true.
        textualFeedback = "AUTOMATIC FEEDBACK";
        notify = false;
    }

    /**
     * Construct feedback task carrying only textual feedback.
     *
     * @param textualFeedback the textual feedback
     */
    public FeedbackTask(String textualFeedback) {
        // With no record or recordJson, doInBackground sends only this text; dbId keeps its
        // default of 0.
        this.rating = -1;
        this.textualFeedback = textualFeedback;
        notify = false;
    }

    /**
     * Construct automatic feedback task from serialized route.
     * See {@linkplain RecordedRoute}.
     *
     * @param recordJson the serialized recorded route
     * @param dbId the database id
     */
    public FeedbackTask(String recordJson, long dbId) {
        this.recordJson = recordJson;
        this.dbId = dbId;
        textualFeedback = "AUTOMATIC FEEDBACK";
        notify = false;
    }

    /**
     * Assigns the rating and other feedback along with textual feedback.
     *
     * @param recordJson the serialized recorded route
     * @param rating the rating
     * @param dbId the database id
     */
    public FeedbackTask(String recordJson, int rating, boolean forbiddenManoeuvers, boolean badProfileCorrespondence, boolean dangerousPlaces, boolean pavementWhenNotNeeded, boolean badMapData, String textualFeedback, long dbId) {
        // The private constructor runs first, then the JSON is attached. If recordJson is null,
        // doInBackground finds no record and sends only the text, dropping the rating and flags.
        this(rating, forbiddenManoeuvers, badProfileCorrespondence, dangerousPlaces, pavementWhenNotNeeded, badMapData, textualFeedback, dbId);
        this.recordJson = recordJson;
    }

    private FeedbackTask(int rating, boolean forbiddenManoeuvers, boolean badProfileCorrespondence, boolean dangerousPlaces, boolean pavementWhenNotNeeded, boolean badMapData, String textualFeedback, long dbId) {
        this.rating = rating;
        this.forbiddenManoeuvers = forbiddenManoeuvers;
        this.badProfileCorrespondence = badProfileCorrespondence;
        this.dangerousPlaces = dangerousPlaces;
        this.pavementWhenNotNeeded = pavementWhenNotNeeded;
        this.badMapData = badMapData;
        // Only non-empty text gets the prefix: "Too steep" becomes "Android: Too steep", while
        // null or "" is kept as it is.
        this.textualFeedback = !TextUtils.isEmpty(textualFeedback) ? "Android: ".concat(textualFeedback) : textualFeedback;
        this.dbId = dbId;
        notify = true;
    }

    /**
     * Posts the feedback.
     *
     * Posts {@link cz.ixroza.cycleplanner.messages.FeedbackErrorMessage} or {@link cz.ixroza.cycleplanner.messages.FeedbackMessage} upon failure or success.
     */
    @Override
    protected Void doInBackground(Void... params) {
        // Listeners use this flag to tell automatic or text-only sends (true) from rated feedback
        // (false).
        boolean simpleAnswer = !notify;

        // LocationJson is registered for Location, so the recorded route's locations are read from
        // recordJson and written back out through it.
        Gson gson = new GsonBuilder()
            .registerTypeAdapter(Location.class, new LocationJson()).create();


        // When both exist, the route parsed from recordJson replaces any record passed to the
        // constructor.
        if (recordJson != null) {
            record = gson.fromJson(recordJson, RecordedRoute.class);
            Log.d(TAG, "record " + record);
        }

        CycleplannerFeedback cpFeedback;
        if (record != null) {
            List<TimedCoordinate> coordinates = new ArrayList<>(record.getLocations().size());
            for (Location l : record.getLocations()) {
                // Each fix keeps its latitude, longitude, altitude and timestamp in the recorded
                // order.
                TimedCoordinate c = new TimedCoordinate(l.getLatitude(), l.getLongitude(), l.getAltitude(), l.getTime());
                coordinates.add(c);
            }

            // With notify set, the rating and five flags are sent; otherwise only coordinates,
            // response and plan ids and the text.
            if (notify) {
                cpFeedback = new CycleplannerFeedback(record.getResponseId(), rating, forbiddenManoeuvers, badProfileCorrespondence, dangerousPlaces, pavementWhenNotNeeded, badMapData, coordinates, textualFeedback, record.getPlanId());
            } else {
                cpFeedback = new CycleplannerFeedback(coordinates, record.getResponseId(), record.getPlanId(), textualFeedback);
            }

        } else {
            cpFeedback = new CycleplannerFeedback(textualFeedback);
        }
        String json = gson.toJson(cpFeedback);


        OkHttpClient client = NetworkHelper.getClient();

        Request request;
        try {
            byte[] jsonUtf8 = json.getBytes("UTF-8");
             ByteArrayOutputStream arr = new ByteArrayOutputStream();


            OutputStream zipper;
                zipper = new GZIPOutputStream (arr);
            zipper.write(jsonUtf8);
            // Closing writes the gzip trailer, which must happen before toByteArray or the
            // compressed data would be incomplete.
            zipper.close();

            byte[] zipped = arr.toByteArray();
            RequestBody body = RequestBody.create(JSON, zipped);
            // The Content-Encoding header tells the server the JSON body is gzip-compressed.
            request = new Request.Builder().url(NetworkHelper.backendUrl() + "feedback").post(body).header("Content-Encoding", "gzip").build();
        } catch (IOException ex) {
            // The fallback posts the plain JSON string without the gzip header.
            Log.w(TAG, "gzip failed");
            RequestBody body = RequestBody.create(JSON, json);
            request = new Request.Builder().url(NetworkHelper.backendUrl() + "feedback").post(body).build();
        }


        try {
            // A blocking call is acceptable here because doInBackground runs off the main thread.
            Response response = client.newCall(request).execute();
            // The body is not read, so it is closed to release the connection.
            response.body().close();
            // A non-2xx status is thrown into the catch below, so it is reported as a
            // FeedbackErrorMessage.
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
            EventBus.getDefault().post(new FeedbackMessage(dbId, simpleAnswer));


        } catch (IOException e) {
            Log.d(TAG, "caught exception: " + e);
            EventBus.getDefault().post(new FeedbackErrorMessage(e, dbId, simpleAnswer));
        }
        return null;
    }




    /**
     * Echoed in both result messages so listeners can match the outcome to the stored record.
     */
    private long dbId;
    private int rating;
    private boolean forbiddenManoeuvers;
    private boolean badProfileCorrespondence;
    private boolean dangerousPlaces;
    private boolean pavementWhenNotNeeded;
    private boolean badMapData;
    private boolean notify;
    /**
     * Parsed in doInBackground rather than in the constructor, so deserialization happens on the
     * background thread.
     */
    private String recordJson;
    private RecordedRoute record;
    private String textualFeedback;
}
