/*
 * Checks CityAdapter's mapping between spinner positions and city database ids, in both
 * directions. Position 0 holds a null item with id 0.
 */
package cz.ixroza.cycleplanner.ui.adapters;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.ixroza.cycleplanner.dbtasks.Cities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Spinner contract: position 0 is automatic with id 0, the others carry the city's db id. */
@RunWith(RobolectricTestRunner.class)
public class CityAdapterTest {

    @Test
    public void idsAndIndexes() {
        Context context = RuntimeEnvironment.getApplication();
        CityAdapter adapter = new CityAdapter(context, Cities.getCities(context));
        // There is one extra row, position 0, ahead of the cities.
        assertEquals(Cities.getCities(context).size() + 1, adapter.getCount());
        assertNull(adapter.getItem(0));
        assertEquals(0, adapter.getItemId(0));
        for (int i = 1; i < adapter.getCount(); i++) {
            assertEquals(adapter.getItem(i).getDbId(), adapter.getItemId(i));
            // Mapping position to id and back must return the same position for every city row.
            assertEquals(i, adapter.getIndexByDbId(adapter.getItemId(i)));
        }
        // An unknown id falls back to position 0. This relies on no city having id 99.
        assertEquals(0, adapter.getIndexByDbId(99));
    }
}
