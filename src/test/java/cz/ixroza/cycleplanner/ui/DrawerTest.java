/*
 * Drives the planner's navigation drawer under Robolectric. The toolbar's navigation button opens
 * the drawer, and frames are drawn until it is fully open. Then each entry is tapped through
 * tapEntry and the intent it started is checked. tapEntry reads that intent from the activity's
 * shadow, which hands out each started intent once, so every tap sees only its own. The last part
 * builds the places and history screens from their own intents and checks that their first entry
 * leads back to the planner.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the drawer moves between planner, places, history, settings and feedback. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts with a fresh event bus from Host, so no state from an earlier test
        // carries over.
        Host.resetEventBus();
    }

    /** Taps drawer entry i of the activity and returns the intent it started. */
    private static Intent tapEntry(Activity activity, int i) throws Exception {
        // The drawer fragment's root view is the entry list, so i is used both as the child index
        // and as the adapter position passed to performItemClick.
        ListView list = (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        // Queued work runs before the result is read; the result is null when the tap started
        // nothing, as for entry 0 on the planner itself.
        Host.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        PlannerActivity planner = Robolectric.setupActivity(PlannerActivity.class);
        Host.idle();
        DrawerLayout drawer = planner.findViewById(R.id.drawer_layout);
        // The toolbar's navigation icon opens the drawer.
        for (int i = 0; i < planner.getToolbar().getChildCount(); i++) {
            if (planner.getToolbar().getChildAt(i) instanceof android.widget.ImageButton)
                planner.getToolbar().getChildAt(i).performClick();
        }
        // The host draws frames while the drawer slides in.
        View window = planner.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty 16 ms steps move the main looper 960 ms ahead, each followed by a draw, so the
        // drawer's slide can finish before isDrawerOpen is checked.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        assertNull(tapEntry(planner, 0)); // the planner itself
        Class<?>[] screens = {PlacesActivity.class, HistoryActivity.class, SettingsActivity.class, FeebackActivity.class};
        Intent[] started = new Intent[screens.length];
        for (int i = 0; i < screens.length; i++) {
            started[i] = tapEntry(planner, i + 1);
            assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
            // The four screens are started with no extras at all.
            assertNull(started[i].getExtras());
        }

        // Back to the planner from the places and history screens.
        for (int i = 0; i < 2; i++) {
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], started[i]).setup().get();
            Host.idle();
            Intent back = tapEntry(screen, 0);
            assertEquals(PlannerActivity.class.getName(), back.getComponent().getClassName());
            // FLAG_ACTIVITY_CLEAR_TOP makes Android bring back the planner already in the task
            // instead of stacking a new one above these screens.
            assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}
