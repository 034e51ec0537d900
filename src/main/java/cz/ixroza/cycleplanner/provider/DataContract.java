/*
 * Defines the content-provider contract for the authority "cz.ixroza.cycleplanner": one nested
 * entry class per table, each giving its table name, collection URI, MIME types and column names.
 * Every entry builds its URI by appending a path segment to BASE_CONTENT_URI, and a build*Uri
 * helper appends a numeric row id to that URI. Four entries (stands, search history, record
 * headers, places) also keep a private projection array, whose positions the public COL_*
 * constants index. Their getColumns() hands out a copy of that array, so a cursor queried with it
 * can be read by those indices.
 */
package cz.ixroza.cycleplanner.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import java.util.Arrays;

public class DataContract {
    /**
     * Every URI and MIME type below embeds this string, and Android routes the URIs to whichever
     * provider is registered under this authority.
     */
    public static final String CONTENT_AUTHORITY = "cz.ixroza.cycleplanner";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);


    /**
     * Each path segment equals the TABLE_NAME of its entry, except PATH_REC_HEADERS_SUM, which
     * only backs a second URI for the record-header table.
     */
    public static final String PATH_STANDS = "stands";
    public static final String PATH_CITIES = "city";
    public static final String PATH_ROUTES = "route";
    public static final String PATH_SEARCH_HISTORY = "searchhistory";
    public static final String PATH_REC_HEADERS = "recheader";
    public static final String PATH_REC_HEADERS_SUM = "recheader_sum";
    public static final String PATH_REC_ROUTES = "recroute";
    public static final String PATH_PLACES = "place";


    public static final class StandEntry implements BaseColumns {
        public static final String TABLE_NAME = "stands";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_STANDS).build();
        /**
         * Yields "vnd.android.cursor.dir/cz.ixroza.cycleplanner/stands". The item type below
         * differs only in the "item" prefix.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_STANDS;

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_STANDS;


        /**
         * The strings "city", "street", "name", "lat" and "lon" are reused by SearchHistoryEntry
         * and PlaceEntry, so a single column name can refer to any of these tables.
         */
        public static final String COLUMN_CITY = "city";
        public static final String COLUMN_STREET = "street";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_LATITUDE = "lat";
        public static final String COLUMN_LONGITUDE = "lon";
        /**
         * The id is written as "stands._id" so it stays unambiguous if a query joins a table that
         * also has an _id column.
         */
        private static final String[] COLUMNS =
                new String[]{TABLE_NAME + "." + _ID, COLUMN_CITY, COLUMN_STREET, COLUMN_NAME,
                        COLUMN_DESCRIPTION, COLUMN_LATITUDE, COLUMN_LONGITUDE};

        /**
         * Each index is the position of its column in COLUMNS. For example, COL_LATITUDE = 5 reads
         * "lat", but only on a cursor queried with getColumns(), and reordering COLUMNS means
         * renumbering these.
         */
        public static final int COL_ID = 0;
        public static final int COL_CITY = 1;
        public static final int COL_STREET = 2;
        public static final int COL_NAME = 3;
        public static final int COL_DESCRIPTION = 4;
        public static final int COL_LATITUDE = 5;
        public static final int COL_LONGITUDE = 6;

        /**
         * Returns a fresh copy each call, so a caller that edits the result cannot change the
         * shared private array or what later callers get.
         */
        @NonNull
        public static String[] getColumns() {
            return Arrays.copyOf(COLUMNS, COLUMNS.length);
        }

        public static Uri buildStandUri(long standId) {
            return ContentUris.withAppendedId(CONTENT_URI, standId);
        }
    }


    /**
     * Has no projection array or COL_* indices, so callers that read cities must name the columns
     * themselves.
     */
    public static final class CityEntry implements BaseColumns {
        public static final String TABLE_NAME = "city";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CITIES).build();
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_CITIES;

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_CITIES;

        public static final String COLUMN_COUNTRY = "country";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_DB_NAME = "db_name";
        public static final String COLUMN_HAS_STANDS = "has_stands";
        public static final String COLUMN_CENTER_LON = "center_lon";
        public static final String COLUMN_CENTER_LAT = "center_lat";
        /**
         * The four bound column strings mark top and bottom as latitudes and left and right as
         * longitudes.
         */
        public static final String COLUMN_BOUND_TOP = "bound_top_lat";
        public static final String COLUMN_BOUND_LEFT = "bound_left_lon";
        public static final String COLUMN_BOUND_RIGHT = "bound_right_lon";
        public static final String COLUMN_BOUND_BOTTOM = "bound_bottom_lat";

        public static Uri buildCityUri(long cityId) {
            return ContentUris.withAppendedId(CONTENT_URI, cityId);
        }

    }


    /**
     * Describes the "route" table. It declares column names only, with no projection or index
     * constants.
     */
    public static final class RouteEntry implements BaseColumns {

        public static final String TABLE_NAME = "route";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ROUTES).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_ROUTES;

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_ROUTES;

        public static final String COLUMN_RESPONSE_ID = "requestId";
        public static final String COLUMN_PLANS_TIMESTAMP = "timestamp";
        public static final String COLUMN_COMPRESSED_JSON_PLANS = "compressedJsonPlans";
        public static final String COLUMN_PLACES_HASH = "placesHash";

        /**
         * The appended number is simply the last path segment, and this helper adds no other
         * meaning to it.
         */
        public static Uri buildRoutesUri(long responseId) {
            return ContentUris.withAppendedId(CONTENT_URI, responseId);
        }
    }


    /**
     * Has the same column strings as PlaceEntry except the last, "timestamp" here versus
     * "last_access" there.
     */
    public static final class SearchHistoryEntry implements BaseColumns {

        public static final String TABLE_NAME = "searchhistory";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SEARCH_HISTORY).build();
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SEARCH_HISTORY;

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SEARCH_HISTORY;

        public static final String COLUMN_CITY = "city";
        public static final String COLUMN_STREET = "street";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_DB_NAME = "db_name";
        public static final String COLUMN_LATITUDE = "lat";
        public static final String COLUMN_LONGITUDE = "lon";
        public static final String COLUMN_SAVED_PLACE = "saved";
        public static final String COLUMN_TIMESTAMP = "timestamp";

        /**
         * The id is qualified as "searchhistory._id", and COL_ID through COL_TIMESTAMP index this
         * array's nine positions.
         */
        private static final String[] COLUMNS =
                new String[]{TABLE_NAME + "." + _ID, COLUMN_CITY, COLUMN_STREET, COLUMN_NAME,
                        COLUMN_DB_NAME, COLUMN_LATITUDE, COLUMN_LONGITUDE, COLUMN_SAVED_PLACE, COLUMN_TIMESTAMP};

        public static final int COL_ID = 0;
        public static final int COL_CITY = 1;
        public static final int COL_STREET = 2;
        public static final int COL_NAME = 3;
        public static final int COL_DB_NAME = 4;
        public static final int COL_LATITUDE = 5;
        public static final int COL_LONGITUDE = 6;
        public static final int COL_SAVED = 7;
        public static final int COL_TIMESTAMP = 8;


        @NonNull
        public static String[] getColumns() {
            return Arrays.copyOf(COLUMNS, COLUMNS.length);
        }

        public static Uri buildSearchHistoryUri(long placeId) {
            return ContentUris.withAppendedId(CONTENT_URI, placeId);
        }
    }

    /**
     * Offers two collection URIs on one table: the plain "recheader" path and the "recheader_sum"
     * path.
     */
    public static final class RecordHeaderEntry implements BaseColumns {

        public static final String TABLE_NAME = "recheader";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_REC_HEADERS).build();


        /**
         * Points at the "recheader_sum" path, which has a directory MIME type but no item type and
         * no id-building helper.
         */
        public static final Uri CONTENT_URI_SUM = BASE_CONTENT_URI.buildUpon().appendPath(PATH_REC_HEADERS_SUM).build();


        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_REC_HEADERS;


        /**
         * Only a directory form exists for the sum path.
         */
        public static final String CONTENT_TYPE_SUM =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_REC_HEADERS_SUM;

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_REC_HEADERS;

        /**
         * Unlike the other entries, exposes the table-qualified id publicly as "recheader._id", so
         * callers can use it outside the projection.
         */
        public static final String COLUMN_ID = TABLE_NAME + "." + _ID;
        public static final String COLUMN_DISTANCE = "distance";
        public static final String COLUMN_ELEVATION = "elevation";
        public static final String COLUMN_DURATION = "duration";
        public static final String COLUMN_ORIGIN = "origin";
        public static final String COLUMN_DESTINATION = "destination";
        public static final String COLUMN_HASDPNK = "hasdpnk";
        public static final String COLUMN_HASFEEDBACK = "hasfeedback";
        public static final String COLUMN_RECORD = "record_id";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_HASAUTOFEEDBACK = "hasautofeedback";

        // Order must match the COL_* indices below.
        private static final String[] COLUMNS = new String[]{
                COLUMN_ID,
                COLUMN_DISTANCE,
                COLUMN_ELEVATION,
                COLUMN_DURATION,
                COLUMN_ORIGIN,
                COLUMN_DESTINATION,
                COLUMN_HASDPNK,
                COLUMN_HASFEEDBACK,
                COLUMN_RECORD,
                COLUMN_DATE,
                COLUMN_HASAUTOFEEDBACK
        };

        /**
         * Indices 0 to 10 follow the eleven COLUMNS entries in order.
         */
        public static final int COL_ID = 0;
        public static final int COL_DISTANCE = 1;
        public static final int COL_ELEVATION = 2;
        public static final int COL_DURATION = 3;
        public static final int COL_ORIGIN = 4;
        public static final int COL_DESTINATION = 5;
        public static final int COL_HASDPNK = 6;
        public static final int COL_HASFEEDBACK = 7;
        public static final int COL_RECORD = 8;
        public static final int COL_DATE = 9;
        public static final int COL_HASAUTOFEEDBACK = 10;

        @NonNull
        public static String[] getColumns() {
            return Arrays.copyOf(COLUMNS, COLUMNS.length);
        }

        /**
         * Appends the header id to the plain "recheader" URI, not to CONTENT_URI_SUM.
         */
        public static Uri buildRecHeaderUri(long headerId) {
            return ContentUris.withAppendedId(CONTENT_URI, headerId);
        }
    }

    /**
     * Describes the "recroute" table, which declares only _ID, inherited from BaseColumns, and one
     * JSON column.
     */
    public static final class RecordedRouteEntry implements BaseColumns {

        public static final String TABLE_NAME = "recroute";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_REC_ROUTES).build();
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_REC_ROUTES;

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_REC_ROUTES;

        public static final String COLUMN_JSON_ROUTE = "json_recroute";

        public static Uri buildRecRoutesUri(long recordId) {
            return ContentUris.withAppendedId(CONTENT_URI, recordId);
        }
    }

    /**
     * Describes the "place" table, which shares its location columns with stands and search
     * history.
     */
    public static final class PlaceEntry implements BaseColumns {
        public static final String TABLE_NAME = "place";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PLACES).build();
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PLACES;

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PLACES;

        public static final String COLUMN_CITY = "city";
        public static final String COLUMN_STREET = "street";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_DB_NAME = "db_name";
        public static final String COLUMN_LATITUDE = "lat";
        public static final String COLUMN_LONGITUDE = "lon";
        public static final String COLUMN_SAVED_PLACE = "saved";
        public static final String COLUMN_LAST_ACCESS = "last_access";

        /**
         * Holds nine names, the first qualified as "place._id", and COL_ID through COL_LAST_ACCESS
         * index them in this order.
         */
        private static final String[] COLUMNS =
                new String[]{TABLE_NAME + "." + _ID, COLUMN_CITY, COLUMN_STREET, COLUMN_NAME, COLUMN_DB_NAME
                        , COLUMN_LATITUDE, COLUMN_LONGITUDE, COLUMN_SAVED_PLACE, COLUMN_LAST_ACCESS};

        public static final int COL_ID = 0;
        public static final int COL_CITY = 1;
        public static final int COL_STREET = 2;
        public static final int COL_NAME = 3;
        public static final int COL_DB_NAME = 4;
        public static final int COL_LATITUDE = 5;
        public static final int COL_LONGITUDE = 6;
        public static final int COL_SAVED = 7;
        public static final int COL_LAST_ACCESS = 8;

        @NonNull
        public static String[] getColumns() {
            return Arrays.copyOf(COLUMNS, COLUMNS.length);
        }

        public static Uri buildPlacesUri(long placeId) {
            return ContentUris.withAppendedId(CONTENT_URI, placeId);
        }
    }

}
