package cz.ixroza.cycleplanner.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

/** The ride figures shown in the overview and the date sent to DPNK. */
@RunWith(RobolectricTestRunner.class)
public class GeoUtilsTest {

    @Test
    public void rideFigures() {
        // Whole seconds only: 1999 ms count as 1 s.
        assertEquals("36.0 km/h", GeoUtils.getAvgSpeed(1999, 10));
        // No ride at all is 0/0, shown as no speed.
        assertEquals("- km/h", GeoUtils.getAvgSpeed(0, 0));
        assertEquals("- km/h", GeoUtils.getAvgSpeed(500, 10));
        assertEquals("850 kJ", GeoUtils.getCalories(1800000));
        assertEquals("169.7 \u00b5g", GeoUtils.getNoX(1000));
        assertEquals("129.8 g", GeoUtils.getCo2(1000));
    }

    @Test
    public void dpnkDateIsNotPadded() {
        assertEquals("2016-3-5", GeoUtils.getDPNKDate(new GregorianCalendar(2016, 2, 5, 23, 30).getTimeInMillis()));
        assertEquals("2016-11-25", GeoUtils.getDPNKDate(new GregorianCalendar(2016, 10, 25, 0, 10).getTimeInMillis()));
    }
}
