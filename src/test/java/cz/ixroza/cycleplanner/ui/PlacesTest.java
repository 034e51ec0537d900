/*
 * Covers the saved places list and the screen that creates a new saved place. A place marked saved
 * is inserted through the content provider, and the list must show it. The new-place button must
 * open NewPlaceActivity, which is then built from the very intent that was started. The answer
 * helper clicks a row, checks which screen it opened and feeds back a chosen Place. A chooser
 * address is given first and then a map pin that replaces it. After the name is set and the place
 * created, the test checks the stored row and that the list grew without being reloaded.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.provider.DataContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: saved places, listed and created with an address from the chooser or the map. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @Before
    public void setUp() throws Exception {
        // The street shown later for the bare map pin comes from the reverse geocoding answer of
        // these stub servers.
        Host.servers();
        Host.resetEventBus();
    }

    /** Answers the screen that the view opens with the place. */
    static Intent answer(Activity activity, int view, Class<?> expected, Place place) throws Exception {
        // The click must start an activity for result; its class is checked, a RESULT_OK carrying
        // the place is fed back and the looper idled so the result handler has run before the
        // caller asserts.
        activity.findViewById(view).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        // The result is matched to the started intent, so it arrives with the request code the
        // screen used.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("chosenPlace", place));
        Host.idle();
        // The started intent is returned so callers can check the extras the screen sent.
        return started.intent;
    }

    @Test
    public void listsAndCreatesSavedPlaces() throws Exception {
        ContentValues work = new ContentValues();
        work.put("name", "Work");
        work.put("street", "Celetná 1");
        work.put("lat", 50.087);
        work.put("lon", 14.424);
        work.put("saved", "yes");
        // The row is marked saved "yes" so that the list opened next counts it as its single item.
        RuntimeEnvironment.getApplication().getContentResolver().insert(DataContract.PlaceEntry.CONTENT_URI, work);
        Activity places = Robolectric.buildActivity(PlacesActivity.class).setup().get();
        Host.idle();
        ListView list = places.findViewById(R.id.places_list);
        assertEquals(1, list.getAdapter().getCount());

        places.findViewById(R.id.new_place_button).performClick();
        Intent open = shadowOf(places).getNextStartedActivity();
        assertEquals(NewPlaceActivity.class.getName(), open.getComponent().getClassName());
        // Building the activity from the intent actually started passes on whatever extras
        // PlacesActivity put in it.
        Activity newPlace = Robolectric.buildActivity(NewPlaceActivity.class, open).setup().get();
        TextView address = newPlace.findViewById(R.id.address_row);
        // Creating stays disabled until an address has been picked.
        assertFalse(newPlace.findViewById(R.id.create_place_button).isEnabled());

        // An address from the chooser (saved places hidden there), then a pin from the map.
        Place chosen = new Place();
        chosen.setStreet("Vodičkova 12");
        chosen.setCity("Praha");
        Intent chooser = answer(newPlace, R.id.address_row, PlaceChooserActivity.class, chosen);
        assertTrue(chooser.getBooleanExtra("listSaved", false));
        // The address row joins street and city with ", ".
        assertEquals("Vodičkova 12, Praha", address.getText().toString());
        assertTrue(newPlace.findViewById(R.id.create_place_button).isEnabled());
        Place pin = new Place();
        pin.setLatitude(50.0816);
        pin.setLongitude(14.4171);
        // The pin has only coordinates, so the address row shows the reverse geocoded "Národní,
        // Praha" and the chooser's Vodičkova address is replaced.
        answer(newPlace, R.id.address_button, PlaceMapActivity.class, pin);
        assertEquals("Národní, Praha", address.getText().toString());

        ((EditText) newPlace.findViewById(R.id.place_name_text)).setText("My School");
        // Navigating up (which Robolectric does not carry out) needs the parent from the manifest.
        newPlace.findViewById(R.id.create_place_button).performClick();
        // Idling lets the insert started by the create button finish before the provider is
        // queried.
        Host.idle();
        Cursor c = places.getContentResolver().query(DataContract.PlaceEntry.CONTENT_URI,
                new String[]{"street", "city", "db_name", "saved", "lat"}, "name = ?", new String[]{"My School"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("Národní", c.getString(0));
        assertEquals("Praha", c.getString(1));
        // The stored db_name is the typed name lowercased with its space removed: "My School"
        // becomes "myschool".
        assertEquals("myschool", c.getString(2));
        assertEquals("yes", c.getString(3));
        // The latitude comes from the map pin, the last address picked, not from the chooser.
        assertEquals(50.0816, c.getDouble(4), 1e-9);
        c.close();
        // The list follows the provider.
        assertEquals(2, list.getAdapter().getCount());
    }
}
