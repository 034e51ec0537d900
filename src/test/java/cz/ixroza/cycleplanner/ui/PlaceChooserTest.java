/*
 * Fills saved places and search history through the content provider, opens PlaceChooserActivity
 * for a destination, and checks each way it returns a place. Those ways are the "all" lists,
 * delayed suggestions while typing, and the search key. chosen() is the shared check: the screen
 * must be finishing with RESULT_OK and the place under "chosenPlace". insertPlaces, text and
 * chosen are static and package-visible, so other tests in this package can use them.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.provider.DataContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: pick a place by text (suggestions, search, saved places and history, the "all" lists). */
@RunWith(RobolectricTestRunner.class)
public class PlaceChooserTest {

    @Before
    public void setUp() throws Exception {
        Host.servers();
        Host.resetEventBus();
    }

    /** Four rows each: the chooser shows three and an "all" row; the newest comes first. */
    static void insertPlaces() {
        for (int i = 1; i <= 4; i++) {
            ContentValues v = new ContentValues();
            v.put("city", "Praha");
            v.put("street", "Celetná " + i);
            v.put("name", "Saved " + i);
            v.put("lat", 50.087);
            v.put("lon", 14.424);
            v.put("saved", "yes");
            // Rising last_access and timestamp values make row 4 the newest in each table, so it
            // is listed first.
            v.put("last_access", i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(DataContract.PlaceEntry.CONTENT_URI, v);
            // The same ContentValues is reused for the history row: last_access is dropped and
            // name, saved and timestamp replaced, while city, street and coordinates carry over.
            v.remove("last_access");
            v.put("name", "Searched " + i);
            v.put("saved", 0);
            v.put("timestamp", i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(DataContract.SearchHistoryEntry.CONTENT_URI, v);
        }
    }

    static String text(LinearLayout rows, int i) {
        // Row i counts every child of the layout, separators included.
        return ((TextView) rows.getChildAt(i).findViewById(R.id.primary_text)).getText().toString();
    }

    static Place chosen(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // getParcelableExtra gives null when the result has no "chosenPlace" extra.
        return shadow.getResultIntent().getParcelableExtra("chosenPlace");
    }

    @Test
    public void picksPlaceByText() throws Exception {
        insertPlaces();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceChooserActivity.class)
                .putExtra(Pin.MARKER_TYPE, Pin.DESTINATION);
        ActivityController<PlaceChooserActivity> controller = Robolectric.buildActivity(PlaceChooserActivity.class, intent).setup();
        Activity chooser = controller.get();
        Host.idle();

        // Three rows, a separator and the "all" row in each list.
        LinearLayout places = chooser.findViewById(R.id.places);
        LinearLayout history = chooser.findViewById(R.id.search_history);
        // Five children: rows 0 to 2, a separator at 3 and the "all" row at 4.
        assertEquals(5, places.getChildCount());
        assertEquals("Saved 4", text(places, 0));
        assertEquals(chooser.getString(R.string.all_places), text(places, 4));
        assertEquals(5, history.getChildCount());
        assertEquals("Searched 4", text(history, 0));
        assertEquals(chooser.getString(R.string.all_history), text(history, 4));
        places.getChildAt(4).performClick();
        assertEquals(AllPlacesActivity.class.getName(),
                shadowOf(chooser).getNextStartedActivityForResult().intent.getComponent().getClassName());
        history.getChildAt(4).performClick();
        Intent all = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(AllHistoryActivity.class.getName(), all.getComponent().getClassName());

        // All four history rows are listed; a tap returns that row's place.
        Activity allHistory = Robolectric.buildActivity(AllHistoryActivity.class, all).setup().get();
        Host.idle();
        ListView list = allHistory.findViewById(R.id.list);
        assertEquals(4, list.getAdapter().getCount());
        // Position 3 is the oldest row, "Searched 1", because the newest come first.
        View row = list.getAdapter().getView(3, null, list);
        // The tap target is the row's button_layout, not the row itself.
        row.findViewById(R.id.button_layout).performClick();
        assertEquals("Searched 1", chosen(allHistory).getName());

        // Typing: one suggestion request 100 ms after the third character.
        EditText search = chooser.findViewById(R.id.search_text);
        LinearLayout suggest = chooser.findViewById(R.id.suggest_layout);
        search.setText("Ná");
        search.setText("Nár");
        Host.idle();
        // Right after the third character nothing is shown, because the request waits 100 ms.
        assertEquals(0, suggest.getChildCount());
        // Moving the main looper clock 100 ms lets the pending suggestion step run, and Host.idle
        // then completes its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Host.idle();
        assertEquals("Národní, Praha", text(suggest, 0));
        suggest.getChildAt(0).performClick();
        // Each later pick sets a new result on the same chooser, which chosen reads again.
        Place suggested = chosen(chooser);
        assertEquals("Národní", suggested.getStreet());
        assertEquals(50.0815, suggested.getLatitude(), 1e-6);
        assertEquals(14.4170, suggested.getLongitude(), 1e-6);

        // The search key takes Nominatim's first hit.
        search.setText("Vodičkova 12");
        // onEditorAction with IME_ACTION_SEARCH acts as pressing the keyboard's search key.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.idle();
        Place found = chosen(chooser);
        assertEquals("Vodičkova 12", found.getStreet());
        assertEquals("Praha", found.getCity());
        assertEquals(50.0805, found.getLatitude(), 1e-6);

        // Typing just before the screen closes sends no search for it.
        search.setText("Celetná");
        // The screen is paused, stopped and destroyed right after the typing, before its 100 ms
        // delay ends.
        controller.pause().stop().destroy();
        // Advancing past the delay runs anything still queued, so the test fails if that work
        // throws against the destroyed screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
