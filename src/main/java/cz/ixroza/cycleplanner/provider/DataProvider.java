/*
 * Exposes the app's SQLite tables route, place, recroute, recheader, searchhistory, city and
 * stands as a ContentProvider under the authority cz.ixroza.cycleplanner. query, insert, delete,
 * update and getType all dispatch on the code returned by the shared static UriMatcher. A bare
 * table path addresses the whole table using the caller's selection, and a path ending in a number
 * addresses the single row with that number. Every database call goes through the helper created
 * in onCreate, so onCreate must have run first. Cursors from query are registered for change
 * notifications on their URI, and the write methods call notifyChange so observers of those
 * cursors learn that data changed.
 */
package cz.ixroza.cycleplanner.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * One class maps URIs to tables for all seven tables, so adding a table means adding a match code,
 * a matcher path, and a case in each switch below that should handle it.
 */
public class DataProvider extends ContentProvider {

    // The URI Matcher used by this content provider.
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    /**
     * Set once in onCreate and shared by all operations; each operation asks it for a readable or
     * writable database on every call instead of caching one.
     */
    private DataDbHelper mOpenHelper;

    /**
     * Match codes returned by sUriMatcher: the hundreds digit picks the table, a last digit of 0
     * means the whole table, 1 means one row by id, and 502 is the recheader summary query.
     * UriMatcher only needs the codes to be distinct.
     */
    private static final int ROUTES = 100;
    private static final int ROUTE_ID = 101;

    private static final int PLACES = 200;
    private static final int PLACE_ID = 201;

    private static final int REC_ROUTE = 400;
    private static final int REC_ROUTE_ID = 401;

    private static final int REC_HEADER = 500;
    private static final int REC_HEADER_ID = 501;
    private static final int REC_HEADER_SUM = 502;

    private static final int SEARCH_HISTORY = 600;
    private static final int SEARCH_HISTORY_ID = 601;

    private static final int CITIES = 700;
    private static final int CITIES_ID = 701;

    private static final int STANDS = 800;
    private static final int STANDS_ID = 801;

    public static final String QUERY_PARAMETER_OFFSET = "offset";
    public static final String QUERY_PARAMETER_LIMIT = "limit";

    /**
     * A "#" segment matches digits only, so route/12 yields ROUTE_ID while route/abc yields
     * NO_MATCH and makes every operation throw. The root URI maps to NO_MATCH, as passed to the
     * constructor.
     */
    private static UriMatcher buildUriMatcher() {
        // all paths added to the UriMatcher have a corresponding code to return when a match is
        // found.  The code passed into the constructor represents the code to return for the root
        // URI.  It's common to use NO_MATCH as the code for this case.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // URIs with any other authority never match and are rejected by every switch below.
        final String authority = "cz.ixroza.cycleplanner";

        matcher.addURI(authority, "route", ROUTES);
        matcher.addURI(authority, "route" + "/#", ROUTE_ID);
        matcher.addURI(authority, "place", PLACES);
        matcher.addURI(authority, "place" + "/#", PLACE_ID);
        matcher.addURI(authority, "recroute", REC_ROUTE);
        matcher.addURI(authority, "recroute" + "/#", REC_ROUTE_ID);
        matcher.addURI(authority, "recheader", REC_HEADER);
        matcher.addURI(authority, "recheader" + "/#", REC_HEADER_ID);
        // A path of its own rather than recheader/#, so it carries no row id and relies on
        // selectionArgs for its only parameter.
        matcher.addURI(authority, "recheader_sum", REC_HEADER_SUM);
        matcher.addURI(authority, "searchhistory", SEARCH_HISTORY);
        matcher.addURI(authority, "searchhistory" + "/#", SEARCH_HISTORY_ID);
        matcher.addURI(authority, "city", CITIES);
        matcher.addURI(authority, "city" + "/#", CITIES_ID);
        matcher.addURI(authority, "stands", STANDS);
        matcher.addURI(authority, "stands" + "/#", STANDS_ID);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded. Creating the helper here is what makes
        // it non-null for all later calls.
        mOpenHelper = new DataDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Both values are read before dispatch but reach SQL only for the place, searchhistory,
        // city and stands collections. Every other match ignores them.
        String offset = uri.getQueryParameter(QUERY_PARAMETER_OFFSET);
        String limit = uri.getQueryParameter(QUERY_PARAMETER_LIMIT);

        String offsetAndLimit = null;
        // Builds SQLite's "offset,count" LIMIT form. With offset=20 and limit=10 the clause is
        // "20,10", which skips 20 rows and returns 10. With only limit=10 it is "0,10". An offset
        // without a limit is dropped, leaving the clause null and the result unlimited.
        if (offset != null && limit != null) {
            offsetAndLimit = offset + ',' + limit;
        } else if (limit != null) {
            offsetAndLimit = "0," + limit;
        }

        // Here's the switch statement that, given a URI, will determine what kind of request it is,
        // and query the database accordingly.
        Cursor retCursor;
        switch (sUriMatcher.match(uri)) {
            // "route"
            case ROUTES: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "route",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            // "route/#"
            case ROUTE_ID: {
                // route/42 selects rows whose requestId column equals '42', not rows by _id.
                // Whenever a row id comes from the URI, as here, the caller's selection and
                // selectionArgs are ignored.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "route",
                        projection,
                        "requestId" + " = '" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            // "place"
            case PLACES: {
                // One of the four collection queries that receive offsetAndLimit as the LIMIT
                // clause.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "place",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder,
                        offsetAndLimit
                );
                break;
            }
            // "place/#"
            case PLACE_ID: {
                // For this and the other row-by-id cases, the last path segment is the only
                // filter. parseId reads it as a long, so the matcher's "#" rule guarantees it
                // parses.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "place",
                        projection,
                        "_id" + " = '" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            // "recroute"
            case REC_ROUTE: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "recroute",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            // "recroute/#"
            case REC_ROUTE_ID: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "recroute",
                        projection,
                        "_id" + " = '" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            // "recheader"
            case REC_HEADER: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "recheader",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            // SUM recheader
            case REC_HEADER_SUM: {
                // Raw SQL ignores projection, selection and sortOrder. selectionArgs must hold
                // exactly one value, which binds to the "?" for the date bound. The cursor holds
                // one row with two columns, the distance and duration totals. In SQLite, both
                // totals are NULL when no row qualifies.
                retCursor = mOpenHelper.getReadableDatabase().rawQuery(
                        "SELECT sum(distance), sum(duration) FROM recheader WHERE date >= ?",
                        selectionArgs
                );
                break;
            }
            // "recheader/#"
            case REC_HEADER_ID: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "recheader",
                        projection,
                        "_id" + " = '" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            // "searchhistory"
            case SEARCH_HISTORY: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "searchhistory",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder,
                        offsetAndLimit
                );
                break;
            }
            // "searchhistory/#"
            case SEARCH_HISTORY_ID: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "searchhistory",
                        projection,
                        "_id" + " = '" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            // "city"
            case CITIES: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "city",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder,
                        offsetAndLimit
                );
                break;
            }
            // "city/#"
            case CITIES_ID: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "city",
                        projection,
                        "_id" + " = '" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            // "stands"
            case STANDS: {
                // Like city, stands is queried here and in getType, but it has no update or delete
                // case, so those operations throw for it.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "stands",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder,
                        offsetAndLimit
                );
                break;
            }
            // "stands/#"
            case STANDS_ID: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "stands",
                        projection,
                        "_id" + " = '" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            default:
                // Reached for NO_MATCH and for any code without a case here, before any cursor
                // exists.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Ties the cursor to the requested URI so a later notifyChange on that URI, or on a URI
        // beneath it, tells the cursor's observers to reload.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;
    }

    /**
     * Returns the MIME type for a URI: the vnd.android.cursor.dir prefix for table-wide and
     * summary results, and vnd.android.cursor.item for single-row paths. The subtype repeats the
     * table or path name.
     */
    @Override
    public String getType(Uri uri) {

        // Use the Uri Matcher to determine what kind of URI this is.
        final int match = sUriMatcher.match(uri);
        String type;
        // Every code the matcher can return has a case here, so only NO_MATCH reaches the default
        // branch.
        switch (match) {
            case ROUTES: {
                type = "vnd.android.cursor.dir/cz.ixroza.cycleplanner/route";
                break;
            }
            case ROUTE_ID: {
                type = "vnd.android.cursor.item/cz.ixroza.cycleplanner/route";
                break;
            }
            case PLACES: {
                type = "vnd.android.cursor.dir/cz.ixroza.cycleplanner/place";
                break;
            }
            case PLACE_ID: {
                type = "vnd.android.cursor.item/cz.ixroza.cycleplanner/place";
                break;
            }
            case REC_ROUTE: {
                type = "vnd.android.cursor.dir/cz.ixroza.cycleplanner/recroute";
                break;
            }
            case REC_ROUTE_ID: {
                type = "vnd.android.cursor.item/cz.ixroza.cycleplanner/recroute";
                break;
            }
            case REC_HEADER: {
                type = "vnd.android.cursor.dir/cz.ixroza.cycleplanner/recheader";
                break;
            }
            case REC_HEADER_ID: {
                type = "vnd.android.cursor.item/cz.ixroza.cycleplanner/recheader";
                break;
            }
            case REC_HEADER_SUM: {
                type = "vnd.android.cursor.dir/cz.ixroza.cycleplanner/recheader_sum";
                break;
            }
            case SEARCH_HISTORY: {
                type = "vnd.android.cursor.dir/cz.ixroza.cycleplanner/searchhistory";
                break;
            }
            case SEARCH_HISTORY_ID: {
                type = "vnd.android.cursor.item/cz.ixroza.cycleplanner/searchhistory";
                break;
            }
            case CITIES: {
                type = "vnd.android.cursor.dir/cz.ixroza.cycleplanner/city";
                break;
            }
            case CITIES_ID: {
                type = "vnd.android.cursor.item/cz.ixroza.cycleplanner/city";
                break;
            }
            case STANDS: {
                type = "vnd.android.cursor.dir/cz.ixroza.cycleplanner/stands";
                break;
            }
            case STANDS_ID: {
                type = "vnd.android.cursor.item/cz.ixroza.cycleplanner/stands";
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return type;
    }

    /**
     * Inserts only through collection URIs (route, place, recroute, recheader, searchhistory,
     * stands). Row-id URIs and city fall to the default branch and throw. On success it returns
     * the URI of the new row, built from its id by the matching DataContract entry.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Here's the switch statement that, given a URI,
        // will determine what kind of request it is, and write to the database accordingly.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        Uri returnUri;

        switch (match) {
            // "route"
            case ROUTES: {
                // SQLiteDatabase.insert returns -1 when the row could not be written, which fails
                // the _id > 0 test. That turns the failure into a thrown SQLException instead of a
                // returned URI.
                long _id = db.insert("route", null, values);
                if (_id > 0)
                    returnUri = DataContract.RouteEntry.buildRoutesUri(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            // "place"
            case PLACES: {
                long _id = db.insert("place", null, values);
                if (_id > 0)
                    returnUri = DataContract.PlaceEntry.buildPlacesUri(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            // "recroute"
            case REC_ROUTE: {
                long _id = db.insert("recroute", null, values);
                if (_id > 0)
                    returnUri = DataContract.RecordedRouteEntry.buildRecRoutesUri(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            // "recheader"
            case REC_HEADER: {
                long _id = db.insert("recheader", null, values);
                if (_id > 0)
                    returnUri = DataContract.RecordHeaderEntry.buildRecHeaderUri(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            // "searchhistory"
            case SEARCH_HISTORY: {
                long _id = db.insert("searchhistory", null, values);
                if (_id > 0)
                    returnUri = DataContract.SearchHistoryEntry.buildSearchHistoryUri(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            // "stands"
            case STANDS: {
                long _id = db.insert("stands", null, values);
                if (_id > 0)
                    returnUri = DataContract.StandEntry.buildStandUri(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Reached only after a successful insert, because every failure path throws first. The
        // notification goes to the collection URI the caller passed, which also reaches cursors
        // registered on that table's row URIs beneath it.
        getContext().getContentResolver().notifyChange(uri, null);
        return returnUri;
    }

    /**
     * Deletes by the caller's selection for collection URIs, or by the id in the path for row
     * URIs. Returns the number of rows removed. city and stands URIs are not handled and throw.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Here's the switch statement that, given a URI,
        // will determine what kind of request it is, and delete from the database accordingly.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int rowsDeleted;

        switch (match) {
            // "route"
            case ROUTES: {
                rowsDeleted = db.delete(
                        "route",
                        selection,
                        selectionArgs);
                break;
            }
            // "route/#"
            case ROUTE_ID: {
                // As in query, route/# matches against requestId, so a delete of route/42 removes
                // every row whose requestId is '42'.
                rowsDeleted = db.delete("route", "requestId" + " = '" + ContentUris.parseId(uri) + "'", null);
                break;
            }
            // "place"
            case PLACES: {
                rowsDeleted = db.delete(
                        "place",
                        selection,
                        selectionArgs);
                break;
            }
            // "place/#"
            case PLACE_ID: {
                rowsDeleted = db.delete("place", "_id" + " = '" + ContentUris.parseId(uri) + "'", null);
                break;
            }
            // "recroute"
            case REC_ROUTE: {
                rowsDeleted = db.delete(
                        "recroute",
                        selection,
                        selectionArgs);
                break;
            }
            case REC_ROUTE_ID: {
                rowsDeleted = db.delete("recroute", "_id" + " = '" + ContentUris.parseId(uri) + "'", null);
                break;
            }
            // "recheader"
            case REC_HEADER: {
                rowsDeleted = db.delete(
                        "recheader",
                        selection,
                        selectionArgs);
                break;
            }
            // "recheader/#"
            case REC_HEADER_ID: {
                rowsDeleted = db.delete("recheader", "_id" + " = '" + ContentUris.parseId(uri) + "'", null);
                break;
            }
            // "searchhistory"
            case SEARCH_HISTORY: {
                rowsDeleted = db.delete(
                        "searchhistory",
                        selection,
                        selectionArgs);
                break;
            }
            // "searchhistory/#"
            case SEARCH_HISTORY_ID: {
                rowsDeleted = db.delete("searchhistory", "_id" + " = '" + ContentUris.parseId(uri) + "'", null);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Because a null deletes all rows
        if (selection == null || rowsDeleted != 0) {
            // For a row-id URI the caller usually passes a null selection, so this notification
            // fires even when no row had that id.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    /**
     * Applies values by the caller's selection for collection URIs, or by the id in the path for
     * row URIs, and returns the count of changed rows. recroute/#, city and stands URIs reach the
     * default branch and throw.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Here's the switch statement that, given a URI,
        // will determine what kind of request it is, and update the database accordingly.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int rowsUpdated;

        switch (match) {
            // "route"
            case ROUTES: {
                rowsUpdated = db.update(
                        "route",
                        values,
                        selection,
                        selectionArgs);
                break;
            }
            // "route/#"
            case ROUTE_ID: {
                // Updates by requestId like query and delete, so route/42 changes every row
                // carrying that requestId.
                rowsUpdated = db.update("route", values, "requestId" + " = '" + ContentUris.parseId(uri) + "'", null);
                break;
            }
            // "place"
            case PLACES: {
                rowsUpdated = db.update(
                        "place",
                        values,
                        selection,
                        selectionArgs);
                break;
            }
            // "place/#"
            case PLACE_ID: {
                rowsUpdated = db.update("place", values, "_id" + " = '" + ContentUris.parseId(uri) + "'", null);
                break;
            }
            // "recroute"
            case REC_ROUTE: {
                rowsUpdated = db.update(
                        "recroute",
                        values,
                        selection,
                        selectionArgs);
                break;
            }
            // "recheader"
            case REC_HEADER: {
                rowsUpdated = db.update(
                        "recheader",
                        values,
                        selection,
                        selectionArgs);
                break;
            }
            // "recheader/#"
            case REC_HEADER_ID: {
                rowsUpdated = db.update("recheader", values, "_id" + " = '" + ContentUris.parseId(uri) + "'", null);
                break;
            }
            // "searchhistory"
            case SEARCH_HISTORY: {
                rowsUpdated = db.update(
                        "searchhistory",
                        values,
                        selection,
                        selectionArgs);
                break;
            }
            // "searchhistory/#"
            case SEARCH_HISTORY_ID: {
                rowsUpdated = db.update("searchhistory", values, "_id" + " = '" + ContentUris.parseId(uri) + "'", null);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Unlike delete, an update that changed nothing sends no notification, even with a null
        // selection.
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

}
