/*
 * Checks the bicycle-stand flow from the planner through PlaceMapActivity and back. The planner's
 * stand button starts the map with its three flags. The map loads a stand layer and enables OK
 * only after a location fix, and the stands button toggles that layer. The chosen stand returns as
 * "chosenPlace" and becomes the destination of one routing request. A second test clears the
 * loader's static cache through reflection and checks that a bad stand row in the database ends in
 * exactly one failure callback.
 */
package cz.ixroza.cycleplanner.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.nutiteq.layers.Layer;
import com.nutiteq.layers.VectorLayer;
import com.nutiteq.ui.MapView;
import com.nutiteq.vectorelements.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.dbtasks.LoadBicycleStands;
import cz.ixroza.cycleplanner.pojos.BicycleStands;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.provider.DataContract;
import stubservers.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: find the nearest bicycle stand, plan to it, and show or hide the stands on the map. */
@RunWith(RobolectricTestRunner.class)
public class StandTest {

    private StubServers servers;
    private LocationManager locations;

    @Before
    public void setUp() throws Exception {
        Host.resetEventBus();
        servers = Host.servers();
        // Location permission and an enabled GPS provider let the activities register for the
        // fixes that simulate() later pushes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void planToNearestStand() throws Exception {
        Activity planner = Robolectric.buildActivity(PlannerActivity.class).setup().get();
        planner.findViewById(R.id.bicycle_stand_button).performClick();
        Intent pick = shadowOf(planner).getNextStartedActivity();
        assertEquals(PlaceMapActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra(PlaceMapActivity.FOLLOW_LOCATION, false));
        assertTrue(pick.getBooleanExtra(PlaceMapActivity.STANDS_SELECTABLE, false));
        assertTrue(pick.getBooleanExtra(PlaceMapActivity.NAV_AUTO_START, false));

        Activity map = Robolectric.buildActivity(PlaceMapActivity.class, pick).setup().get();
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        // Stands load asynchronously, so this idles until standLayer finds a populated marker
        // layer.
        PlanRouteTest.idleUntil(() -> standLayer(mapView) != null);
        Button ok = (Button) map.findViewById(R.id.map_ok);
        assertEquals(map.getString(R.string.bicycle_stand_start_nav), ok.getText().toString());
        // With no fix yet, there is no nearest stand and OK stays disabled.
        assertFalse(ok.isEnabled());
        // near Florenc, closer to its stand than to any other
        simulate(50.0905, 14.4385);
        assertTrue(ok.isEnabled());

        // the stands button hides and shows the stand layer
        Layer stands = standLayer(mapView);
        assertTrue(stands.isVisible());
        map.findViewById(R.id.stands_button).performClick();
        assertFalse(stands.isVisible());
        map.findViewById(R.id.stands_button).performClick();
        assertTrue(stands.isVisible());

        ok.performClick();
        assertTrue(map.isFinishing());
        Place stand = shadowOf(map).getResultIntent().getParcelableExtra("chosenPlace");
        assertEquals("Stand - Florenc", stand.getName());

        // Counts the requests made so far, so the check below only proves that this plan added
        // exactly one.
        int posts = servers.routing.requests().size();
        // Feeds the map's result intent back to the planner as the answer to the pick intent.
        shadowOf(planner).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        Host.idle();
        // This fix becomes the origin: 50.0815 is expected as exactly 50081500 in latE6.
        simulate(50.0815, 14.4170);
        PlanRouteTest.nextRouteActivity(planner);
        assertEquals(posts + 1, servers.routing.requests().size());
        // Picks the request stored under the greatest key among those recorded.
        JsonObject request = servers.routing.requests().get(java.util.Collections.max(servers.routing.requests().keySet()));
        // the stand's place, kept as float degrees on the way
        assertEquals(50090100, request.getAsJsonObject("destination").get("latE6").getAsInt(), 2);
        assertEquals(14439900, request.getAsJsonObject("destination").get("lonE6").getAsInt(), 2);
        // The origin is compared with no tolerance.
        assertEquals(50081500, request.getAsJsonObject("origin").get("latE6").getAsInt());

        // the form still takes at most three waypoints
        for (int i = 0; i < 4; i++) {
            // Four taps on add are made, but only three rows may remain.
            planner.findViewById(R.id.add_waypoint).performClick();
        }
        assertEquals(3, ((LinearLayout) planner.findViewById(R.id.waypoint_layout)).getChildCount());
    }

    @Test
    public void failedLoadIsReportedOnce() throws Exception {
        // The cache is static, so stands loaded by an earlier test would otherwise be returned
        // without reading the database row inserted below.
        Field cache = LoadBicycleStands.class.getDeclaredField("cache");
        cache.setAccessible(true);
        cache.set(null, null);
        ContentValues stand = new ContentValues();
        stand.put("lat", "50.09");
        stand.put("lon", "14.43");
        RuntimeEnvironment.getApplication().getContentResolver().insert(DataContract.StandEntry.CONTENT_URI, stand);
        // Synchronized, because the callback may run on the loader's worker thread rather than the
        // test thread.
        final List<Exception> failures = Collections.synchronizedList(new ArrayList<Exception>());
        LoadBicycleStands.Callback callback = new LoadBicycleStands.Callback() {
            @Override
            public void success(BicycleStands bicycleStands) {
            }

            @Override
            public void failure(Exception e) {
                failures.add(e);
            }
        };
        new LoadBicycleStands(RuntimeEnvironment.getApplication(), callback).execute();
        Host.idle();
        // Exactly one failure is expected for this row, not one per attempt.
        assertEquals(1, failures.size());
        assertTrue(failures.get(0) instanceof NumberFormatException);
    }

    /**
     * Sends a fix with 5 m accuracy, stamped with the current wall time and elapsed-realtime
     * nanos. Idling afterwards lets the location listeners run before the next assert.
     */
    private void simulate(double lat, double lon) throws InterruptedException {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
        Host.idle();
    }

    /** The layer that holds the stand markers, once they are loaded. */
    private static Layer standLayer(MapView map) {
        // Returns the first VectorLayer whose first element is a Marker carrying the "IS"
        // metadata. Layers that are empty, including the stand layer before loading, are skipped,
        // so the method returns null until the stands arrive.
        for (int i = 0; i < map.getLayers().count(); i++) {
            Layer layer = map.getLayers().get(i);
            if (layer instanceof VectorLayer && ((VectorLayer) layer).getDataSource().getAll().size() > 0
                    && ((VectorLayer) layer).getDataSource().getAll().get(0) instanceof Marker
                    && ((VectorLayer) layer).getDataSource().getAll().get(0).getMetaDataElement("IS") != null) {
                return layer;
            }
        }
        return null;
    }
}
