/*
 * Runs navigation end to end. plan() asks the routing server for plans, navigate() starts
 * NavigationActivity with the response and plan ids, and fix() feeds GPS fixes placed in metres
 * from the origin, each 5 s after the last. The checks cover the screen's texts, the map, the
 * notification, the routing requests and the stored rides. Sticky event-bus messages give the
 * running navigation and the recorded route. replace() opens a new plan's route screen mid-ride
 * and answers the continue-or-new dialog, which covers a continued ride, a split ride, and a
 * tracked ride carried into navigation.
 */
package cz.ixroza.cycleplanner.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nutiteq.core.MapPos;
import com.nutiteq.layers.VectorLayer;
import com.nutiteq.ui.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.api.backend.Plan;
import cz.ixroza.cycleplanner.location.tools.Manoeuvre;
import cz.ixroza.cycleplanner.messages.MapLockMessage;
import cz.ixroza.cycleplanner.messages.NavigationServiceRunning;
import cz.ixroza.cycleplanner.messages.RecordedMessage;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.pojos.RecordedRoute;
import cz.ixroza.cycleplanner.pojos.RequestPlaces;
import cz.ixroza.cycleplanner.provider.DataContract;
import cz.ixroza.cycleplanner.routing.CycleplannerService;
import cz.ixroza.cycleplanner.utils.DirectionInstructionUtils;
import de.greenrobot.event.EventBus;
import stubservers.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: navigating a plan, from the screen RouteActivity starts, with fixes from the LocationManager. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private Application app;
    private StubServers servers;
    /**
     * Time of the last fix; each call to fix adds 5000 ms.
     */
    private long time;

    @Before
    public void setUp() throws Exception {
        Host.resetEventBus();
        servers = Host.servers();
        app = RuntimeEnvironment.getApplication();
        // Fine location is granted and the GPS provider enabled before any screen starts, so fixes
        // can reach the app through LocationManager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Asks the routing stand-in for plans from (50.08, 14.42) to 333 m north and 357 m east of it. */
    private static long plan() {
        Place from = new Place(), to = new Place();
        from.setLatitude(50.08);
        from.setLongitude(14.42);
        to.setLatitude(50.083);
        to.setLongitude(14.425);
        // The response id is the last path segment of the request URL; 0.003° × 111195 m ≈ 333 m
        // north and 0.005° × 111195 × cos 50.08° ≈ 357 m east.
        String url = CycleplannerService.requestPlansUrl(new RequestPlaces(from, to, new ArrayList<Place>()), "15", "test");
        return Long.parseLong(Uri.parse(url).getLastPathSegment());
    }

    /** Starts navigation as RouteActivity does; the host then starts the service. */
    private NavigationActivity navigate(long responseId, long planId) throws Exception {
        Intent intent = new Intent(app, NavigationActivity.class)
                .putExtra(NavigationActivity.RESPONSE_ID, Long.valueOf(responseId))
                .putExtra(NavigationActivity.PLAN_ID, planId);
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        // Runs the services so the navigation started by the screen is up before any fix is given.
        Host.runServices();
        return activity;
    }

    /** A fix metres north and east of the origin, 5 s after the last one. */
    private void fix(double north, double east) throws Exception {
        // Each fix comes 5 s after the previous one, which the shown speed is computed from.
        time += 5000;
        // Metres become degrees at 111195 m per degree of latitude, and for longitude that is
        // scaled by cos of the origin's latitude; e.g. 100 m north adds about 0.000899°.
        Host.fix(50.08 + north / 111195, 14.42 + east / 111195 / Math.cos(Math.toRadians(50.08)), time);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int rides() {
        return Host.rows(DataContract.RecordHeaderEntry.CONTENT_URI);
    }

    private static RecordedRoute recorded() {
        // Reads the sticky RecordedMessage; a ride must be recording, or getStickyEvent returns
        // null and this throws.
        return EventBus.getDefault().getStickyEvent(RecordedMessage.class).record;
    }

    private static NavigationServiceRunning running() {
        // Null once navigation has stopped, which the tests use to check that the service ended.
        return EventBus.getDefault().getStickyEvent(NavigationServiceRunning.class);
    }

    @Test
    public void navigate() throws Exception {
        long responseId = plan();
        // plan 2 goes north first, then turns right at 333 m
        Plan plan = CycleplannerService.downloadPlans(responseId, "test").getPlans().get(1);
        NavigationActivity activity = navigate(responseId, 2);
        assertTrue(((RecyclerView) activity.findViewById(R.id.instruction_view)).getAdapter().getItemCount() > 2);
        // Before any fix, the remaining distance equals the whole plan length.
        assertEquals(DirectionInstructionUtils.getBoldLengthString(plan.getLength()).toString(), text(activity, R.id.navigation_distance));

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Two fixes 100 m apart on the route; after them the remaining distance must differ from
        // the plan length and the notification must have no sound yet.
        fix(0, 0);
        fix(100, 0);
        assertEquals("18.0", text(activity, R.id.navigation_speed));
        assertEquals("213 m", text(activity, R.id.nav_length));
        assertNotEquals(DirectionInstructionUtils.getBoldLengthString(plan.getLength()).toString(), text(activity, R.id.navigation_distance));
        assertNull(shadowOf(notifications).getNotification(42).sound);
        // the recorded track is drawn in line slot 1 (layer 4, above the base map and slot 0)
        MapView map = (MapView) activity.findViewById(R.id.mapview);
        assertEquals(1, ((VectorLayer) map.getLayers().get(4)).getDataSource().getAll().size());

        // near the corner the right turn is shown and alerts; a map the user unlocked stays put
        EventBus.getDefault().post(new MapLockMessage(false));
        // The focus is remembered so the test can check that the fix 240 m north leaves it
        // unmoved, within 0.01, while the map is unlocked.
        MapPos focus = map.getFocusPos();
        fix(240, 0);
        assertEquals(focus.getY(), map.getFocusPos().getY(), 0.01);
        ImageView turn = (ImageView) activity.findViewById(R.id.image_instruction);
        // At 240 m the next step is the right turn at 333 m, shown with its large icon.
        assertEquals(DirectionInstructionUtils.getDirectionImageIdLarge(Manoeuvre.TURN_RIGHT),
                shadowOf(turn.getDrawable()).getCreatedFromResId());
        // The notification under the same id now has a sound, unlike after the first fixes.
        assertNotNull(shadowOf(notifications).getNotification(42).sound);

        // far off the route: with auto replan on, a new plan from here is asked for and navigated
        int requests = servers.routing.requests().size();
        // 320 m north and 300 m west puts the fix far off the route.
        fix(320, -300);
        Host.runServices();
        assertEquals(requests + 1, servers.routing.requests().size());
        JsonObject origin = servers.routing.requests().get(running().responseId).getAsJsonObject("origin");
        // The new request starts at the off-route fix: 320 / 111195 ≈ 0.002878°, so about 50082878
        // microdegrees, within 1.
        assertEquals(Math.round((50.08 + 320 / 111195.0) * 1e6), origin.get("latE6").getAsInt(), 1);

        activity.findViewById(R.id.navigation_menu).performClick();
        Host.idle();
        // Popup item 0 ends the ride: the ride is stored, RecordActivity is opened, the screen
        // finishes and the running message is cleared.
        Host.popupItem(activity, 0); // finished
        assertEquals(1, rides());
        Intent record = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(running());
    }

    /**
     * Opens the route screen of a new plan and starts navigating it while a ride runs; a fix this
     * many metres north comes before the new plan does.
     */
    private NavigationActivity replace(boolean continueRecord, double north) throws Exception {
        // plan() asks for a fresh plan, so each call adds a routing request.
        Intent intent = new Intent(app, RouteActivity.class).putExtra(RouteActivity.RESPONSE_ID_OPEN, Long.valueOf(plan()));
        RouteActivity route = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
        Host.runServices();
        route.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button keeps the current ride going on the new plan; the negative one
        // stores it and starts a new ride.
        dialog.getButton(continueRecord ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        // This fix comes after the choice and before the new plan's navigation screen is built.
        fix(north, 0);
        Host.runServices();
        // The navigation screen is built from the intent the route screen started.
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class,
                shadowOf(route).getNextStartedActivity()).setup().get();
        Host.runServices();
        return activity;
    }

    @Test
    public void replaceAndCancel() throws Exception {
        navigate(plan(), 2);
        fix(0, 0);
        fix(40, 0);
        // continue: the ride goes on along the new plan
        replace(true, 60);
        // After continuing, the running response id equals the count of routing requests so far,
        // and no ride has been stored.
        assertEquals(servers.routing.requests().size(), (long) running().responseId);
        assertEquals(0, rides());
        // new: the ride so far is stored, without opening it, and a new one starts with its plan
        NavigationActivity activity = replace(false, 80);
        assertEquals(servers.routing.requests().size(), (long) running().responseId);
        assertEquals(1, rides());
        // Storing the split ride opens no screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        fix(100, 0);
        fix(120, 0);
        RecordedRoute record = recorded();
        // Three locations means the 80 m fix and the two here, so the new ride starts at the
        // split; it carries the new plan.
        assertEquals(3, record.getLocations().size());
        assertNotNull(record.getPlan());
        activity.findViewById(R.id.navigation_menu).performClick();
        Host.idle();
        // Popup item 1 asks to cancel, and the confirmation dialog's positive button confirms it.
        Host.popupItem(activity, 1); // cancel, then confirm
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The cancelled ride is not stored; the count stays at the one from the split.
        assertEquals(1, rides());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        assertNull(running());
    }

    @Test
    public void trackedRideGoesOnIntoNavigation() throws Exception {
        // Tracking starts a ride with no plan before navigation is involved.
        Robolectric.buildActivity(TrackingActivity.class, new Intent(app, TrackingActivity.class)).setup();
        Host.runServices();
        fix(0, 0);
        fix(40, 0);
        replace(true, 60);
        fix(100, 0);
        // All four fixes (0, 40, 60 and 100 m) stay in one record across the switch, and the
        // record takes the running plan's response id.
        assertEquals(4, recorded().getLocations().size());
        assertEquals((long) running().responseId, recorded().getResponseId());
    }
}
