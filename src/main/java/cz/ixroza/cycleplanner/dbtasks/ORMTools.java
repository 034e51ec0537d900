/*
 * Static helpers shared by the database tasks and loaders: they turn cursor rows into Place
 * objects, gzip and un-gzip plan JSON, and build the key and SQL text used to find rows. Route
 * plans are stored as JSON compressed by compress, written by SavePlansTask under a key, and read
 * back through lookupCachedPlans or loadPlansByResponseId, which decompress them and parse them
 * with Gson. The one-day age check in lookupCachedPlans and the deletion in cleanOldCachedPlans
 * both compare against the millisecond timestamp column that SavePlansTask writes.
 */
package cz.ixroza.cycleplanner.dbtasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import cz.ixroza.cycleplanner.api.backend.WrappedPlans;
import cz.ixroza.cycleplanner.pojos.City;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.pojos.RequestPlaces;
import cz.ixroza.cycleplanner.provider.DataContract;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ORMTools {

    private static final String TAG = ORMTools.class.getSimpleName();

    /**
     * Dispatches to the reader whose column indices match the cursor's table; the cursor must
     * already be positioned on a row.
     */
    public static Place loadPlace(PlaceType placeType, Cursor cursor){
        Place place = null;
        switch (placeType){
            case SAVED:
                place = loadSavedPlace(cursor);
                break;
            case HISTORY:
                place = loadHistoryPlace(cursor);
        }
        return place;
    }

    /**
     * Reads one row using the PlaceEntry column indices, so the cursor must have been queried with
     * the matching projection; unlike loadHistoryPlace, it marks the place as saved.
     */
    public static Place loadSavedPlace(Cursor cursor){
        Place place = new Place();
        place.setDbname(cursor.getString(DataContract.PlaceEntry.COL_DB_NAME));
        place.setLatitude(cursor.getDouble(DataContract.PlaceEntry.COL_LATITUDE));
        place.setLongitude(cursor.getDouble(DataContract.PlaceEntry.COL_LONGITUDE));
        place.setCity(cursor.getString(DataContract.PlaceEntry.COL_CITY));
        place.setStreet(cursor.getString(DataContract.PlaceEntry.COL_STREET));
        place.setName(cursor.getString(DataContract.PlaceEntry.COL_NAME));
        place.setDbId(cursor.getLong(DataContract.PlaceEntry.COL_ID));
        place.setSaved(true);
        return place;
    }

    /**
     * Does the same mapping as loadSavedPlace but with the SearchHistoryEntry indices, and leaves
     * the saved flag at whatever Place defaults to.
     */
    public static Place loadHistoryPlace(Cursor cursor){
        Place place = new Place();
        place.setDbname(cursor.getString(DataContract.SearchHistoryEntry.COL_DB_NAME));
        place.setLatitude(cursor.getDouble(DataContract.SearchHistoryEntry.COL_LATITUDE));
        place.setLongitude(cursor.getDouble(DataContract.SearchHistoryEntry.COL_LONGITUDE));
        place.setCity(cursor.getString(DataContract.SearchHistoryEntry.COL_CITY));
        place.setStreet(cursor.getString(DataContract.SearchHistoryEntry.COL_STREET));
        place.setName(cursor.getString(DataContract.SearchHistoryEntry.COL_NAME));
        place.setDbId(cursor.getLong(DataContract.SearchHistoryEntry.COL_ID));
        return place;
    }

    /**
     * Gzips the string's bytes in the platform default charset, which decompress also uses when it
     * turns the bytes back into text; null input is reported as an IOException, so callers need
     * only one catch.
     */
    public static byte[] compress(String text) throws IOException {
        if (text == null) {
            throw new IOException("String is null");
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(text.length());
        GZIPOutputStream gzos = new GZIPOutputStream(baos);
        gzos.write(text.getBytes());
        // Closing the gzip stream before toByteArray is required: close writes the final block and
        // trailer, and without it the bytes would be cut short and decompress would fail.
        gzos.close();
        byte[] compressed = baos.toByteArray();
        baos.close();
        return compressed;
    }

    /**
     * Inflates gzip bytes back into a string; malformed input surfaces as an IOException, which
     * both cache readers catch and turn into a null result.
     */
    public static String decompress(byte[] gzipInput) throws IOException {

        ByteArrayInputStream bais = new ByteArrayInputStream(gzipInput);
        GZIPInputStream gzis = new GZIPInputStream(bais, 32);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[32];
        int bytesRead = 0;

        // Copies in 32-byte chunks until read returns -1 at end of stream; only bytesRead bytes of
        // each chunk are written, because a read may fill the buffer only partly.
        while (bytesRead != -1) {
            bytesRead = gzis.read(buffer);
            if (bytesRead != -1){
                baos.write(buffer, 0, bytesRead);
            }
        }

        gzis.close();
        bais.close();
        // Decoded with the platform default charset, matching getBytes in compress.
        String decompressed = baos.toString();
        baos.close();
        return decompressed;

    }

    /**
     * Builds a cache key from the origin, the destination and each non-null waypoint, each as
     * longitude then latitude scaled to five decimals, and then appends speedString, with no
     * separators. Example: an origin at longitude 14.5 and latitude 50.5, with no destination or
     * waypoints and speed "15", gives 1450000, 5050000 and 15, i.e. "1450000505000015". Places
     * less than 0.00001 degree apart can give the same key, and a null userInput yields just
     * speedString.
     */
    @CheckResult
    @NonNull
    public static String getRequestHash(RequestPlaces userInput, String speedString){

        StringBuilder placeHash = new StringBuilder("");

        if (userInput != null){
            if (userInput.getOrigin() != null) {
                Place p = userInput.getOrigin();
                placeHash.append(convertFloatGeoToInt(p.getLongitude(), 5));
                placeHash.append(convertFloatGeoToInt(p.getLatitude(), 5));
            }
            if (userInput.getDestination() != null) {
                Place p = userInput.getDestination();
                placeHash.append(convertFloatGeoToInt(p.getLongitude(), 5));
                placeHash.append(convertFloatGeoToInt(p.getLatitude(), 5));
            }
            // Waypoints are added in list order, so reordering them changes the key.
            for (Place wp : userInput.getWaypoints()){
                if (wp != null){
                    placeHash.append(convertFloatGeoToInt(wp.getLongitude(), 5));
                    placeHash.append(convertFloatGeoToInt(wp.getLatitude(), 5));
                }
            }
        }
        placeHash.append(speedString);
        return placeHash.toString();
    }

    /**
     * Returns the newest cached plans whose placesHash equals requestHash, with that hash copied
     * into the result, if that row is under one day old. Otherwise, and on a decompression or JSON
     * error, it returns null.
     */
    @CheckResult
    public static WrappedPlans lookupCachedPlans(@NonNull String requestHash, @NonNull ContentResolver contentResolver) {

        // 86400 * 1000 = 86,400,000 ms, which is small enough for int arithmetic before it is
        // widened to long.
        long oneDay = 86400 * 1000;

        WrappedPlans cachedPlans = null;

        Cursor cursor = null;
        try {

            // The index arguments 1, 2 and 3 passed to the cursor getters below depend on this
            // column order.
            final String[] routeColumns = { "requestId", "placesHash",
                    "timestamp", "compressedJsonPlans" };

            cursor = contentResolver.query(DataContract.RouteEntry.CONTENT_URI,
                    routeColumns,
                    "placesHash = ?",
                    new String[] {requestHash},
                    "timestamp DESC"
            );

            // Rows are sorted by timestamp DESC, so only the first row needs checking: if the
            // newest match is stale, every other match is older too.
            if (cursor.moveToFirst()){

                long timestamp = cursor.getLong(2);
                long now = System.currentTimeMillis();

                // Example: a row saved 25 hours ago gives now - timestamp = 90,000,000 ms, which
                // is not below 86,400,000, so nothing is returned.
                if ((now - timestamp) < oneDay){

                    byte[] jsonCompressed = cursor.getBlob(3);
                    String jsonPlans = decompress(jsonCompressed);

                    if (!TextUtils.isEmpty(jsonPlans)){

                        Gson gson = new Gson();
                        cachedPlans = gson.fromJson(jsonPlans, WrappedPlans.class);
                        String hash = cursor.getString(1);
                        // Copies the stored key into the plans; loadPlansByResponseId does not do
                        // this.
                        cachedPlans.setPlanHash(hash);
                    }
                }
            }
        } catch (IOException | JsonParseException e){
            Log.w(TAG, "" + e);
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return cachedPlans;
    }

    /**
     * Deletes every route row whose millisecond timestamp is more than one day old, the same
     * cutoff lookupCachedPlans applies. Any exception from the provider is logged and swallowed,
     * and the method returns true in every case.
     */
    public static boolean cleanOldCachedPlans(@NonNull ContentResolver contentResolver) {
        long oneDay = 86400 * 1000;
        Uri uri = DataContract.RouteEntry.CONTENT_URI;

        long oneDayBefore = System.currentTimeMillis() - oneDay;
        try {
            int deletedCount = contentResolver.delete(uri,
                    "timestamp < ?", new String[]{Long.toString(oneDayBefore)});

            Log.d(TAG, "deleted " + deletedCount + " old plans");

        } catch (Exception e){
            Log.w(TAG, "Delete failed in unexpected way");
        }
        return true;
    }

    /**
     * Loads the plans stored under one request id through the provider's item URI. Unlike
     * lookupCachedPlans, it makes no age check and does not set the plan hash; a missing row or a
     * decoding error gives null.
     */
    @CheckResult
    public static WrappedPlans loadPlansByResponseId(long responseId, @NonNull ContentResolver contentResolver){

        WrappedPlans cachedPlans = null;
        Cursor cursor = null;

        try {

            final String[] routeColumns = { "requestId", "placesHash",
                    "timestamp", "compressedJsonPlans" };
            cursor = contentResolver.query(DataContract.RouteEntry.buildRoutesUri(responseId),
                    routeColumns,
                    null,
                    null,
                    null
            );

            if (cursor.moveToFirst()){

                byte[] jsonCompressed = cursor.getBlob(3);
                String jsonPlans = decompress(jsonCompressed);

                if (!TextUtils.isEmpty(jsonPlans)){
                    Gson gson = new Gson();
                    cachedPlans = gson.fromJson(jsonPlans, WrappedPlans.class);
                }
            }
        } catch (IOException | JsonParseException e){
            Log.w(TAG, "" + e);
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return cachedPlans;
    }

    /**
     * Scales by 10^maxExponent and truncates toward zero: with exponent 5, 50.5 becomes 5050000
     * and -0.123456 becomes -12345.
     */
    private static int convertFloatGeoToInt(double coordinate, int maxExponent){
        return (int) (Math.pow(10, maxExponent) * coordinate);
    }

    /**
     * Passes the city's box edges to the overload, in that overload's right, bottom, left, top
     * order.
     */
    public static String sqlSelectionBoundingBox(City city){
        return sqlSelectionBoundingBox(city.getBoxRightLongitude(), city.getBoxBottomLatitude(),
                city.getBoxLeftLongitude(), city.getBoxTopLatitude());
    }

    /**
     * Returns an SQL WHERE fragment on the lat and lon columns, with the values written inline as
     * Java double text. Example: bottom 49.9, top 50.2, left 14.2 and right 14.7 give "lat BETWEEN
     * 49.9 AND 50.2 AND lon BETWEEN 14.2 AND 14.7"; BETWEEN includes both ends.
     */
    public static String sqlSelectionBoundingBox(double boxRightLongitude, double boxBottomLatitude, double boxLeftLongitude, double boxTopLatitude){
        return "lat BETWEEN "
                + boxBottomLatitude + " AND "
                + boxTopLatitude + " AND "
                + "lon BETWEEN "
                + boxLeftLongitude + " AND "
                + boxRightLongitude;
    }
}
