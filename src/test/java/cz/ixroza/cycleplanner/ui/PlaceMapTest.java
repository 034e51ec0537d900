/*
 * Drives the map place picker under Robolectric. The test grants fine location, feeds a GPS fix
 * and only then opens PlaceMapActivity with just a marker type extra. It checks that the location
 * button centres the map on that fix, and that a tap drops a pin, enables OK and returns a Place
 * with the fix's coordinates and no name. A later tap on a stand marker empties the pin layer and
 * returns the stand instead. The helpers tap and layer turn screen points into single taps and
 * reach vector layers counted from the top of the map's layer stack.
 */
package cz.ixroza.cycleplanner.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nutiteq.core.MapPos;
import com.nutiteq.core.ScreenPos;
import com.nutiteq.layers.VectorLayer;
import com.nutiteq.projections.EPSG3857;
import com.nutiteq.ui.MapView;
import com.nutiteq.vectorelements.Marker;
import com.nutiteq.wrappedcommons.VectorElementVector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.pojos.Place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: pick a place on the map (pin, current location, a selectable stand). */
@RunWith(RobolectricTestRunner.class)
public class PlaceMapTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from a reset event bus.
        Host.resetEventBus();
    }

    /** A single tap, reported once the double-tap timeout has passed. */
    static void tap(View view, float x, float y) {
        // The down and up events share the down time t, and the up comes 50 ms later, so the view
        // sees one short press rather than a long press.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the main looper by one second lets the double-tap timeout run out, so the tap
        // is delivered as a single tap before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static VectorElementVector layer(MapView map, int fromTop) {
        // A fromTop of 0 picks the last, topmost layer (index count - 1), and 1 picks the one
        // under it; a layer that is not a VectorLayer fails the cast.
        return ((VectorLayer) map.getLayers().get(map.getLayers().count() - 1 - fromTop)).getDataSource().getAll();
    }

    @Test
    public void picksPlaceOnMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission, the enabled provider and the simulated fix are all set before the
        // activity is built, so a last known location already exists when the screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.0761);
        fix.setLongitude(14.4189);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);

        // Opened as the planner's place row opens it: only the marker type.
        Activity activity = Robolectric.buildActivity(PlaceMapActivity.class,
                new Intent(app, PlaceMapActivity.class).putExtra(Pin.MARKER_TYPE, Pin.DESTINATION))
                .setup().get();
        Host.idle();
        MapView map = activity.findViewById(R.id.mapview);
        View ok = activity.findViewById(R.id.map_ok);
        assertFalse(ok.isEnabled());

        // The location button centres on the last fix.
        activity.findViewById(R.id.current_location_button).performClick();
        // The map works in EPSG:3857 metres, so the WGS84 fix is projected before comparing;
        // MapPos takes longitude as x and latitude as y.
        MapPos focus = new EPSG3857().fromWgs84(new MapPos(14.4189, 50.0761));
        assertEquals(focus.getX(), map.getFocusPos().getX(), 0.01);
        assertEquals(focus.getY(), map.getFocusPos().getY(), 0.01);
        assertEquals(18, map.getZoom(), 0);

        // A tap drops the pin there.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        assertTrue(ok.isEnabled());
        assertEquals(1, layer(map, 0).size());
        ok.performClick();
        Place pin = shadowOf(activity).getResultIntent().getParcelableExtra("chosenPlace");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(50.0761, pin.getLatitude(), 1e-5);
        assertEquals(14.4189, pin.getLongitude(), 1e-5);
        // A dropped pin carries only coordinates, so its name stays null.
        assertNull(pin.getName());

        // A tap on a stand (Karlovo náměstí, 55 m south) makes it the place and removes the pin.
        Marker stand = null;
        // Stands live in the layer just under the pin layer; the loop keeps the last marker whose
        // "IS" metadata is "3", and if none matches, stand stays null and the next line throws.
        VectorElementVector stands = layer(map, 1);
        for (int i = 0; i < stands.size(); i++) {
            if ("3".equals(stands.get(i).getMetaDataElement("IS"))) {
                stand = (Marker) stands.get(i);
            }
        }
        // The stand's map position is turned into screen pixels so that the tap lands on the
        // marker itself.
        ScreenPos at = map.mapToScreen(stand.getPos());
        tap(map, at.getX(), at.getY());
        // The pin layer is empty after the stand tap, so choosing a stand replaces the pin rather
        // than adding to it.
        assertEquals(0, layer(map, 0).size());
        ok.performClick();
        Place chosen = shadowOf(activity).getResultIntent().getParcelableExtra("chosenPlace");
        assertEquals("Stand - Karlovo náměstí", chosen.getName());
        // The stand is 0.0005 degrees of latitude below the fix (50.0761 - 50.0756), about 55 m at
        // roughly 111 km per degree.
        assertEquals(50.0756, chosen.getLatitude(), 1e-5);
    }
}
