/*
 * Covers the start screen and the choice of city. The first test stores two recorded rides, one
 * not yet sent as automatic feedback. It launches through the package's launcher intent and checks
 * the drawer, the three spinner entries, the planner form and the one-time notice, whose negative
 * button opens settings. It then waits for the delayed feedback service and checks that only the
 * unsent ride is sent and that both rides end up flagged. The second test feeds a fix near Brno,
 * checks the city picked automatically, and then switches the city by hand in the spinner and back
 * to automatic. Both tests reach the provider through the shared Application.
 */
package cz.ixroza.cycleplanner.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.provider.DataContract;
import cz.ixroza.cycleplanner.utils.PrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the start (drawer, city spinner, planner form, first-run notice, feedback backlog) and the city. */
@RunWith(RobolectricTestRunner.class)
public class PlannerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.resetEventBus();
        Host.servers();
    }

    private PlannerActivity launch() throws Exception {
        // Launching through the package's launcher intent also checks that the manifest makes
        // PlannerActivity the entry screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PlannerActivity.class.getName(), launch.getComponent().getClassName());
        PlannerActivity activity = Robolectric.buildActivity(PlannerActivity.class, launch).setup().get();
        Host.idle();
        return activity;
    }

    /**
     * Inserts a recorded route whose JSON holds the response id, two timed locations, distance and
     * duration. It then inserts a header pointing at it through record_id, and returns the
     * header's id.
     */
    private long insertRide(int hasAutoFeedback, long responseId) {
        ContentValues route = new ContentValues();
        route.put("json_recroute", "{\"responseId\":" + responseId + ",\"locations\":["
                + "{\"a\":50.08,\"o\":14.42,\"e\":200.0,\"t\":1500000000000},"
                + "{\"a\":50.09,\"o\":14.43,\"e\":210.0,\"t\":1500000060000}],\"distance\":1200.0,\"duration\":60}");
        Uri routeUri = app.getContentResolver().insert(DataContract.RecordedRouteEntry.CONTENT_URI, route);
        ContentValues header = new ContentValues();
        // The new route row's id is the last path segment of the URI returned by insert.
        header.put("record_id", Long.parseLong(routeUri.getLastPathSegment()));
        header.put("hasautofeedback", hasAutoFeedback);
        // The header's hasautofeedback flag is 0 for a ride not yet sent and 1 for one already
        // sent.
        return Long.parseLong(app.getContentResolver().insert(DataContract.RecordHeaderEntry.CONTENT_URI, header).getLastPathSegment());
    }

    private int hasAutoFeedback(long headerId) {
        // The cursor is closed by try-with-resources after the flag is read from the first row.
        try (Cursor c = app.getContentResolver().query(DataContract.RecordHeaderEntry.buildRecHeaderUri(headerId),
                new String[]{"hasautofeedback"}, null, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private PlannerFragment planner(PlannerActivity activity) {
        return (PlannerFragment) activity.getFragmentManager().findFragmentByTag("PLANNER_FRAGMENT_INSTANCE");
    }

    @Test
    public void startShowsPlannerNoticeOnceAndSendsFeedbackBacklog() throws Exception {
        // Ride 7001 is still pending and ride 7002 is already marked sent; only 7001 may be sent
        // now.
        long pending = insertRide(0, 7001);
        long sent = insertRide(1, 7002);
        List<JsonObject> feedback = Host.servers().routing.feedback();
        // Feedback already collected by the stub server is skipped by starting the count from
        // here.
        int before = feedback.size();

        PlannerActivity activity = launch();
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        Spinner spinner = activity.getToolbar().findViewById(R.id.toolbar_spinner);
        assertEquals(3, spinner.getAdapter().getCount()); // automatic, Brno, Praha
        assertEquals(0, spinner.getSelectedItemPosition());
        assertNotNull(planner(activity).getView().findViewById(R.id.search_button));

        // The first launch shows the notice and marks the welcome as done; its negative button
        // must open SettingsActivity.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(app.getString(R.string.welcome_auto_send_warning),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        assertTrue(PrefUtils.isWelcomeDone(app));
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        // FeedbackAutoService is started 4 s after the launch and sends the unsent ride only.
        Thread.sleep(4500);
        // After waiting past the delay, the started services are run and the looper idled so that
        // their sending and the flag update finish.
        Host.runServices();
        Host.idle();
        // (Other launches' timers may start the service too, so only what names these rides counts.)
        int ours = 0;
        for (JsonObject f : feedback.subList(before, feedback.size())) {
            assertNotEquals(7002, f.get("responseId").getAsLong());
            if (f.get("responseId").getAsLong() == 7001) {
                ours++;
                // Each feedback for 7001 carries the two locations of its ride as coordinates.
                assertEquals(2, f.getAsJsonArray("coordinates").size());
            }
        }
        assertTrue(ours > 0);
        // The pending ride is flagged as sent once its feedback went out, and the sent ride stays
        // flagged.
        assertEquals(1, hasAutoFeedback(pending));
        assertEquals(1, hasAutoFeedback(sent));

        // A second start shows no notice.
        launch();
        // The shown dialog count stays at one, so the relaunch showed no new notice.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cityFromLocationOrFromList() throws Exception {
        // The permission, provider and fix near Brno are set before launch so the city can be
        // chosen from location on start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location nearBrno = new Location(LocationManager.GPS_PROVIDER);
        nearBrno.setLatitude(49.195);
        nearBrno.setLongitude(16.607);
        nearBrno.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(nearBrno);

        PlannerActivity activity = launch();
        // The fix near Brno yields city db id 2 while the choice stays automatic.
        assertEquals(2, PrefUtils.getCityDbId(app));
        assertTrue(PrefUtils.isCityAutomatic(app));
        // Brno has no stands.
        assertEquals(View.GONE, planner(activity).getView().findViewById(R.id.bicycle_stand_button).getVisibility());

        Spinner spinner = activity.getToolbar().findViewById(R.id.toolbar_spinner);
        PlannerFragment before = planner(activity);
        spinner.setSelection(2); // Praha
        Host.idle();
        // Choosing Praha by hand stores city db id 1, turns automatic choice off and replaces the
        // planner fragment with a new instance.
        assertEquals(1, PrefUtils.getCityDbId(app));
        assertFalse(PrefUtils.isCityAutomatic(app));
        assertNotSame(before, planner(activity));
        assertEquals(View.VISIBLE, planner(activity).getView().findViewById(R.id.bicycle_stand_button).getVisibility());

        spinner.setSelection(0); // automatic again
        Host.idle();
        // Back on automatic, the city follows the location again and is Brno's id 2.
        assertEquals(2, PrefUtils.getCityDbId(app));
        assertTrue(PrefUtils.isCityAutomatic(app));
    }
}
