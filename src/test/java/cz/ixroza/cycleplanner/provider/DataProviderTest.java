/*
 * Exercises the app's content provider through a Robolectric ContentResolver. It inserts five
 * places and checks the offset and limit query parameters, reads one row back through
 * ORMTools.loadPlace, and checks which column a route URI is matched against.
 */
package cz.ixroza.cycleplanner.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.ixroza.cycleplanner.dbtasks.ORMTools;
import cz.ixroza.cycleplanner.dbtasks.PlaceType;
import cz.ixroza.cycleplanner.pojos.Place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Provider URI rules (offset and limit, single rows, route/# by requestId) and place loading. */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Concatenates the fourth column, the place name here, of each row of a place query with the
     * given suffix, newest access first, so the result spells the rows in order.
     */
    private String names(String query) {
        Cursor c = cr.query(Uri.parse(DataContract.PlaceEntry.CONTENT_URI + query),
                DataContract.PlaceEntry.getColumns(), null, null, "last_access DESC");
        StringBuilder names = new StringBuilder();
        while (c.moveToNext()) {
            names.append(c.getString(3));
        }
        c.close();
        return names.toString();
    }

    @Test
    public void uriRules() {
        Uri last = null;
        // Names 1 to 5 get last_access 1 to 5, so newest-first order is 54321.
        for (int i = 1; i <= 5; i++) {
            ContentValues v = new ContentValues();
            v.put("name", String.valueOf(i));
            v.put("street", "Celetná " + i);
            v.put("saved", "yes");
            v.put("last_access", i);
            last = cr.insert(DataContract.PlaceEntry.CONTENT_URI, v);
        }
        // limit=2 keeps the first two rows, 5 and 4; offset=2&limit=2 skips those and gives 3 and
        // 2.
        assertEquals("54", names("?limit=2"));
        assertEquals("32", names("?offset=2&limit=2"));
        // An offset without a limit has no effect: all five rows come back.
        assertEquals("54321", names("?offset=2"));

        // place/# is one row by _id; its place is saved or not by the type it is loaded as.
        Cursor c = cr.query(last, DataContract.PlaceEntry.getColumns(), null, null, null);
        assertTrue(c.moveToFirst());
        Place saved = ORMTools.loadPlace(PlaceType.SAVED, c);
        assertEquals("5", saved.getName());
        assertEquals("Celetná 5", saved.getStreet());
        // The place's database id is the numeric last segment of the URI the insert returned.
        assertEquals(Long.parseLong(last.getLastPathSegment()), saved.getDbId());
        assertTrue(saved.isSaved());
        // The same cursor row loaded as HISTORY is not saved, although its saved column holds yes.
        assertFalse(ORMTools.loadPlace(PlaceType.HISTORY, c).isSaved());
        c.close();

        // route/# matches requestId, not _id.
        ContentValues route = new ContentValues();
        route.put("requestId", 77);
        route.put("placesHash", "h");
        Uri inserted = cr.insert(DataContract.RouteEntry.CONTENT_URI, route);
        // buildRoutesUri(77) is matched against the requestId column, so the inserted row is
        // found.
        c = cr.query(DataContract.RouteEntry.buildRoutesUri(77), new String[]{"placesHash"}, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
        // The URI the insert returned ends in the row's _id, which is read as a requestId here and
        // matches no row.
        c = cr.query(inserted, new String[]{"placesHash"}, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
