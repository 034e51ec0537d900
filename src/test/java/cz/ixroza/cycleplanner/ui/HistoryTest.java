/*
 * Fills the ride header table through the content provider, then checks the history list's rows,
 * the intent a row opens, and three summary screens opened from the menu. The rides are 2, 20 and
 * 60 days old. So the 7-day window holds only the first ride, the 30-day window the first two and
 * the all-time window all three. Distances are stored in metres and durations in milliseconds, as
 * the expected texts show.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.provider.DataContract.RecordHeaderEntry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: ride history lists the rides, opens one, and sums 7 d / 30 d / all time. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    @Before
    public void setUp() throws Exception {
        Host.resetEventBus();
    }

    /**
     * Inserts a header dated ageMs before now and returns its id, parsed from the last path
     * segment of the URI the insert returns.
     */
    private static long ride(String origin, String destination, long ageMs, float distance, long duration) {
        ContentValues v = new ContentValues();
        v.put("origin", origin);
        v.put("destination", destination);
        v.put("distance", distance);
        v.put("duration", duration);
        v.put("date", System.currentTimeMillis() - ageMs);
        return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(RecordHeaderEntry.CONTENT_URI, v).getLastPathSegment());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a summary menu item, builds OverviewActivity from the intent it started, and idles so
     * the totals are loaded before they are read.
     */
    private static Activity overview(Activity history, int menuId) throws Exception {
        shadowOf(history).clickMenuItem(menuId);
        Intent intent = shadowOf(history).getNextStartedActivity();
        Activity overview = Robolectric.buildActivity(OverviewActivity.class, intent).setup().get();
        Host.idle();
        return overview;
    }

    @Test
    public void listsRidesAndSumsWindows() throws Exception {
        long recent = ride("Vinohradská", "Dejvická", 2 * DAY, 12000f, 3600000L);
        ride("placeholder", "placeholder", 20 * DAY, 8000f, 1800000L);
        ride("Karlova", "Národní", 60 * DAY, 5000f, 900000L);

        Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        Host.idle();
        ListView list = (ListView) history.findViewById(R.id.history_list);
        // All three rides are listed, the newest first.
        assertEquals(3, list.getChildCount());
        assertEquals("Vinohradská - Dejvická", ((TextView) list.getChildAt(0).findViewById(R.id.two_line_primary_text)).getText().toString());
        // 12000 m and 3600000 ms are shown as 12.0 km and 1 h 0 min.
        assertEquals("12.0 km, 1 h 0 min", ((TextView) list.getChildAt(0).findViewById(R.id.two_line_secondary_text)).getText().toString());
        // The 20-day ride, whose origin and destination are "placeholder", is titled "Recorded
        // ride" instead.
        assertEquals("Recorded ride", ((TextView) list.getChildAt(1).findViewById(R.id.two_line_primary_text)).getText().toString());

        // The click goes to the row's body view, which must open RecordActivity with that ride's
        // header id.
        list.getChildAt(0).findViewById(R.id.row_body).performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(recent, open.getLongExtra(RecordActivity.HEADER_ID, 0));

        Activity week = overview(history, R.id.action_summary_7d);
        assertEquals("Overview - last 7 days", week.getTitle().toString());
        assertEquals("12.0 km", text(week, R.id.rec_distance));
        assertEquals("1 h 0 min", text(week, R.id.rec_time));
        // 12 km in 1 h gives 12.0 km/h.
        assertEquals("12.0 km/h", text(week, R.id.rec_avg_speed));
        assertEquals("1700 kJ", text(week, R.id.rec_calories));
        assertEquals("2036.4 \u00b5g", text(week, R.id.rec_saved_nox));
        assertEquals("1557.6 g", text(week, R.id.rec_co2));

        Activity month = overview(history, R.id.action_summary_30d);
        // The 30-day window adds the 20-day ride: 12 + 8 km and 60 + 30 min.
        assertEquals("20.0 km", text(month, R.id.rec_distance));
        assertEquals("1 h 30 min", text(month, R.id.rec_time));

        Activity all = overview(history, R.id.action_summary);
        // All time adds the 60-day ride as well: 12 + 8 + 5 km and 60 + 30 + 15 min.
        assertEquals("25.0 km", text(all, R.id.rec_distance));
        assertEquals("1 h 45 min", text(all, R.id.rec_time));
    }
}
