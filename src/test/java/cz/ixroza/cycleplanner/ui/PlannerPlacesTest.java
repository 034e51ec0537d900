/*
 * Covers how the planner form fills its place views. Each test starts from a new PlannerActivity
 * with the stub servers ready. The pick helper taps a PlaceView's text, checks that the chooser
 * opened for result and feeds back a Place. The history helper checks that the search history
 * holds exactly one row. The first test covers naming by reverse geocoding, renewing a history
 * entry, naming after the form's view is rebuilt and a geocoding reply without a street. The
 * second test covers the three-waypoint cap, waypoint request codes and the marker type sent, and
 * that only a chosen waypoint reaches the routing request.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.Map;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.dbtasks.ORMTools;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.provider.DataContract;
import cz.ixroza.cycleplanner.views.PlaceView;
import stubservers.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6: a picked place is named and kept in search history; up to three waypoints. */
@RunWith(RobolectricTestRunner.class)
public class PlannerPlacesTest {

    /**
     * Built anew in setUp, so each test starts with an empty form.
     */
    private Activity planner;

    @Before
    public void setUp() throws Exception {
        Host.servers();
        Host.resetEventBus();
        planner = Robolectric.buildActivity(PlannerActivity.class).setup().get();
        Host.idle();
    }

    static Place place(String street, double lat, double lon) {
        Place place = new Place();
        place.setStreet(street);
        // A place with no street also gets no city, so it looks like a bare pin that the form must
        // name itself.
        place.setCity(street == null ? null : "Praha");
        place.setLatitude(lat);
        place.setLongitude(lon);
        return place;
    }

    /** Taps the view's text and answers the chooser it opens with the place. */
    private ShadowActivity.IntentForResult pick(PlaceView view, Place place) throws Exception {
        // Child 0 of a PlaceView is its text; tapping it must open PlaceChooserActivity for
        // result. The started request is returned so callers can check its request code and
        // extras.
        view.getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(planner).getNextStartedActivityForResult();
        assertEquals(PlaceChooserActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(planner).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("chosenPlace", place));
        Host.idle();
        return started;
    }

    private Cursor history() {
        Cursor c = planner.getContentResolver().query(DataContract.SearchHistoryEntry.CONTENT_URI,
                DataContract.SearchHistoryEntry.getColumns(), null, null, null);
        // Asserts exactly one history row, then leaves the cursor on it; the caller closes it.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        return c;
    }

    @Test
    public void namesPickedPlaceAndKeepsItInHistory() throws Exception {
        PlaceView destination = planner.findViewById(R.id.destination_view);
        assertFalse(planner.findViewById(R.id.search_button).isEnabled());

        // A pin without a street is named by reverse geocoding, shown and kept in history.
        pick(destination, place(null, 50.0816, 14.4171));
        assertEquals("Národní, Praha", ((TextView) destination.getChildAt(0)).getText().toString());
        assertTrue(planner.findViewById(R.id.search_button).isEnabled());
        Cursor c = history();
        Place kept = ORMTools.loadHistoryPlace(c);
        c.close();
        assertEquals("Národní", kept.getStreet());
        assertEquals("Praha", kept.getCity());
        assertEquals(50.0816, kept.getLatitude(), 1e-9);

        // Picked again from history: no new row, its timestamp is renewed.
        ContentValues old = new ContentValues();
        // The stored timestamp is set to 1 so that renewal is visible when the kept place is
        // picked again.
        old.put("timestamp", 1);
        ContentResolver cr = planner.getContentResolver();
        cr.update(DataContract.SearchHistoryEntry.buildSearchHistoryUri(kept.getDbId()), old, null, null);
        pick((PlaceView) planner.findViewById(R.id.origin_view), kept);
        c = history();
        // Column 8 holds the timestamp in seconds; it must be within the last minute, and
        // history() has already proved no second row was added.
        assertTrue(c.getLong(8) > System.currentTimeMillis() / 1000 - 60);
        c.close();

        // The form's rebuilt view shows the name, and a reply without a street names none.
        Fragment form = planner.getFragmentManager().findFragmentByTag("PLANNER_FRAGMENT_INSTANCE");
        // Detaching and attaching rebuild the fragment's view, so the destination view is looked
        // up again before use.
        planner.getFragmentManager().beginTransaction().detach(form).commitNow();
        planner.getFragmentManager().beginTransaction().attach(form).commitNow();
        destination = planner.findViewById(R.id.destination_view);
        pick(destination, place(null, 50.0816, 14.4171));
        assertEquals("Národní, Praha", ((TextView) destination.getChildAt(0)).getText().toString());
        // The reverse geocoding stub answers with a feature without properties while inside the
        // try block, and try-with-resources undoes it afterwards.
        try (AutoCloseable unnamed = Host.answering(StubServers.PELIAS, 200, "{\"features\":[{\"properties\":{}}]}")) {
            pick(destination, place(null, 50.0816, 14.4171));
        }
        // With no street in the reply, the view shows the no_street_name text.
        assertEquals(planner.getString(R.string.no_street_name), ((TextView) destination.getChildAt(0)).getText().toString());
    }

    @Test
    public void addsUpToThreeWaypoints() throws Exception {
        LinearLayout waypoints = planner.findViewById(R.id.waypoint_layout);
        // Four clicks still leave three waypoint rows, so extra clicks are ignored once three
        // exist.
        for (int i = 0; i < 4; i++) {
            planner.findViewById(R.id.add_waypoint).performClick();
        }
        assertEquals(3, waypoints.getChildCount());
        // A new waypoint's icon, child 1 of its PlaceView, is tinted with the new_place colour in
        // MULTIPLY mode.
        assertEquals(new PorterDuffColorFilter(planner.getColor(R.color.new_place), PorterDuff.Mode.MULTIPLY),
                ((ImageView) ((PlaceView) waypoints.getChildAt(0)).getChildAt(1)).getColorFilter());

        // Each waypoint has its own slot (3..5) and the waypoint pin; the chosen one is planned.
        for (int i = 0; i < 3; i++) {
            // Only the middle waypoint gets a place; the other two are answered with null.
            ShadowActivity.IntentForResult started = pick((PlaceView) waypoints.getChildAt(i),
                    i == 1 ? place("Vodičkova", 50.0805, 14.4235) : null);
            // Waypoint i uses request code 3 + i, so the three rows ask with 3, 4 and 5, and each
            // chooser is told to use the new-place pin.
            assertEquals(3 + i, started.requestCode);
            assertEquals(Pin.NEW_PLACE, started.intent.getIntExtra(Pin.MARKER_TYPE, 0));
        }
        pick((PlaceView) planner.findViewById(R.id.origin_view), place("Národní", 50.0815, 14.4170));
        pick((PlaceView) planner.findViewById(R.id.destination_view), place("Celetná", 50.0870, 14.4240));
        planner.findViewById(R.id.search_button).performClick();
        Host.runServices();

        Map<Long, JsonObject> requests = Host.servers().routing.requests();
        // The request with the largest response id is taken as the latest search.
        JsonArray sent = requests.get(Collections.max(requests.keySet())).getAsJsonArray("waypoints");
        // Only the waypoint that got a place is sent: 50.0805 and 14.4235 become 50080500 and
        // 14423500 in millionths of a degree.
        assertEquals(1, sent.size());
        assertEquals(50080500, sent.get(0).getAsJsonObject().get("latE6").getAsInt());
        assertEquals(14423500, sent.get(0).getAsJsonObject().get("lonE6").getAsInt());
    }
}
