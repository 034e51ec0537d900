/*
 * Sends feedback three ways and checks the messages the feedback server received and the flags on
 * the ride header. The three ways are a general text message, a rated message opened from a saved
 * ride's screen, and the automatic message sent when the auto-send preference is on. openRide
 * saves a ride, opens RecordActivity and keeps its header id in the field id, and rate then opens
 * the feedback screen from that record. The last test points the backend property at a failing
 * path and checks that neither flag is set and an error snackbar appears. It restores the property
 * afterwards.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.dbtasks.SaveRecordTask;
import stubservers.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: text-only and rated feedback from the screens, automatic feedback of saved rides. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Feedback bodies the server has received; the list comes from Host.servers() and outlives a
     * single test, so setUp empties it first.
     */
    private List<JsonObject> received;
    /**
     * Header id of the ride saved by openRide, taken from the intent the save started; 0 if that
     * extra is missing.
     */
    private long id;

    @Before
    public void setUp() throws Exception {
        Host.resetEventBus();
        received = Host.servers().routing.feedback();
        received.clear();
    }

    private static void autoSend(boolean on) {
        // commit() writes synchronously, so the setting is in place before any ride is saved or
        // service runs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.auto_send_feedback), on).commit();
    }

    private static void send(Activity feedback, String text) throws Exception {
        ((EditText) feedback.findViewById(R.id.textual_feedback)).setText(text);
        // Sending must finish the feedback screen, which is asserted right after the queued work
        // has run.
        shadowOf(feedback).clickMenuItem(R.id.send_action);
        Host.idle();
        assertTrue(feedback.isFinishing());
    }

    /** Saves a ride as the app does and opens the RecordActivity that the save starts. */
    private Activity openRide() throws Exception {
        Rides.save();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        id = open.getLongExtra(RecordActivity.HEADER_ID, 0);
        Activity record = Robolectric.buildActivity(RecordActivity.class, open).setup().get();
        // The record's feedback button is disabled until the ride is ready, so waiting for it to
        // enable makes the record usable by rate.
        PlanRouteTest.idleUntil(() -> record.findViewById(R.id.record_feedback).isEnabled());
        return record;
    }

    private static Activity rate(Activity record) {
        record.findViewById(R.id.record_feedback).performClick();
        // The feedback screen is built from the very intent the button started, so it carries
        // whatever the record put in it.
        return Robolectric.buildActivity(FeebackActivity.class, shadowOf(record).getNextStartedActivity()).setup().get();
    }

    @Test
    public void textOnlyAndRatedFeedback() throws Exception {
        autoSend(false);
        Activity general = Robolectric.buildActivity(FeebackActivity.class).setup().get();
        // General feedback, opened without a ride, hides the problems checklist.
        assertEquals(View.GONE, general.findViewById(R.id.problems_list).getVisibility());
        send(general, "Nice app");
        // Sending is asynchronous, so the test waits for the first arrival before counting.
        PlanRouteTest.idleUntil(() -> !received.isEmpty());
        assertEquals(1, received.size());
        assertEquals("Nice app", received.get(0).get("text").getAsString());
        assertFalse(received.get(0).has("coordinates"));

        Activity record = openRide();
        // Runs the services the save started; with auto-send off they must add nothing to
        // received.
        Host.runServices();
        ((RatingBar) record.findViewById(R.id.record_rating)).setRating(2);
        Activity rated = rate(record);
        // Feedback opened from a rated ride shows the problems checklist, whose two ticked boxes
        // appear as true in the sent body.
        assertEquals(View.VISIBLE, rated.findViewById(R.id.problems_list).getVisibility());
        rated.findViewById(R.id.forbidden_manoeuvers).performClick();
        rated.findViewById(R.id.bad_map_data).performClick();
        send(rated, "Steps on the route");
        // The header flag is set once the rated send has gone through, so waiting on it also
        // covers the network call.
        PlanRouteTest.idleUntil(() -> Rides.header(id, "hasfeedback") == 1);

        // The setting is off: only the two sent by hand reached the server.
        assertEquals(2, received.size());
        JsonObject full = received.get(1);
        assertEquals(2, full.get("rating").getAsInt());
        assertTrue(full.get("forbiddenManoeuvers").getAsBoolean());
        assertFalse(full.get("dangerousPlaces").getAsBoolean());
        assertTrue(full.get("badMapData").getAsBoolean());
        // The rated message's text arrives with an "Android: " prefix, unlike the general one
        // above, which came through unchanged.
        assertEquals("Android: Steps on the route", full.get("text").getAsString());
        // One coordinate per saved fix; the first one's latitude is sent in microdegrees, e.g.
        // 50.0755 × 1e6 = 50075500.
        assertEquals(Rides.FIXES, full.getAsJsonArray("coordinates").size());
        assertEquals(50075500, full.getAsJsonArray("coordinates").get(0).getAsJsonObject().get("latE6").getAsInt());
        assertEquals(1, Rides.header(id, "hasfeedback"));
        assertEquals(0, Rides.header(id, "hasautofeedback"));
    }

    @Test
    public void savedRideIsSentAutomatically() throws Exception {
        autoSend(true);
        // FLAG_DO_NOT_OPEN_HISTORY saves without starting RecordActivity, so the header is read by
        // id 1, the only ride saved in this test.
        Rides.save(SaveRecordTask.FLAG_DO_NOT_OPEN_HISTORY);
        Host.runServices();
        PlanRouteTest.idleUntil(() -> Rides.header(1, "hasautofeedback") == 1);

        assertEquals(1, received.size());
        // Automatic feedback carries a fixed text and the whole track, and sets only
        // hasautofeedback.
        assertEquals("AUTOMATIC FEEDBACK", received.get(0).get("text").getAsString());
        assertEquals(Rides.FIXES, received.get(0).getAsJsonArray("coordinates").size());
        assertEquals(1, Rides.header(1, "hasautofeedback"));
        assertEquals(0, Rides.header(1, "hasfeedback"));
    }

    @Test
    public void failedSendsLeaveRideUnmarked() throws Exception {
        // The original value is kept so the finally block can restore it for the tests that
        // follow.
        String backend = System.getProperty(StubServers.BACKEND);
        // The stand-in answers 404 to a feedback POST under another path.
        System.setProperty(StubServers.BACKEND, backend + "gone/");
        try {
            autoSend(true);
            Activity record = openRide();
            Host.runServices();
            // The failed automatic send leaves hasautofeedback at 0.
            assertEquals(0, Rides.header(id, "hasautofeedback"));

            send(rate(record), "Steps on the route");
            // The failure is reported on the record screen as a snackbar; the test waits until its
            // text view exists.
            PlanRouteTest.idleUntil(() -> record.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null);
            TextView snackbar = (TextView) record.getWindow().getDecorView().findViewById(R.id.snackbar_text);
            assertEquals("Feedback could not be sent", snackbar.getText().toString());
            assertEquals(0, Rides.header(id, "hasfeedback"));
            // Both sends failed, so nothing reached the list.
            assertTrue(received.isEmpty());
        } finally {
            System.setProperty(StubServers.BACKEND, backend);
        }
    }
}
