/*
 * Checks Cities under Robolectric: a location gets the city with the nearest centre, and an id
 * lookup returns that city or null.
 */
package cz.ixroza.cycleplanner.dbtasks;

import android.content.Context;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The automatic city is the one whose centre is nearest; unknown ids have no city. */
@RunWith(RobolectricTestRunner.class)
public class CitiesTest {

    /**
     * Bare Location with only coordinates; the provider name is arbitrary.
     */
    private static Location at(double lat, double lon) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void closestCityAndLookup() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Praha", Cities.getClosest(context, at(50.08, 14.42)).getName());
        // This city is checked by database id rather than by name.
        assertEquals(2, Cities.getClosest(context, at(49.195, 16.607)).getDbId());
        // Jihlava, outside both boxes but nearer Brno.
        assertEquals("Brno", Cities.getClosest(context, at(49.396, 15.59)).getName());
        assertEquals("Praha", Cities.getById(context, 1).getName());
        // An id with no city gives null rather than an exception.
        assertNull(Cities.getById(context, 99));
    }
}
