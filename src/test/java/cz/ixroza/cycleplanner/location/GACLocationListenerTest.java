package cz.ixroza.cycleplanner.location;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Which fixes the location listener hands on: accuracy limits, and ≥7 m after >3 s or a start or stop. */
@RunWith(RobolectricTestRunner.class)
public class GACLocationListenerTest {

    private final List<Location> quick = new ArrayList<>();
    private final List<Location> recorded = new ArrayList<>();
    private final GACLocationListener listener = new GACLocationListener(new LocationUser() {
        @Override
        public void useLocation(Location location) {
            recorded.add(location);
        }

        @Override
        public void triggerLastUse() {
        }

        @Override
        public void useQuickLocation(Location location) {
            quick.add(location);
        }
    }, 50, 30);

    /** A fix metres north of (50.08, 14.42). */
    private void fix(double north, long ms, float speed, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(50.08 + north / 111195);
        l.setLongitude(14.42);
        l.setTime(ms);
        l.setSpeed(speed);
        l.setAccuracy(accuracy);
        listener.onLocationChanged(l);
    }

    @Test
    public void filters() {
        fix(0, 0, 5, 60);      // beyond the coarse limit: dropped
        fix(0, 0, 5, 40);      // coarse only: movement, not recorded
        assertEquals(1, quick.size());
        assertEquals(0, recorded.size());
        fix(0, 0, 5, 10);      // the first fine fix is recorded
        fix(10, 2000, 5, 10);  // 10 m, but only 2 s later
        fix(12, 3500, 5, 10);  // 12 m from the recorded one, 3.5 s later
        fix(15, 8000, 5, 10);  // 3 m only
        fix(16, 8500, 0, 10);  // stopping
        fix(16, 8600, 5, 10);  // starting again
        assertEquals(7, quick.size());
        assertEquals(4, recorded.size());
        assertEquals(3500, recorded.get(1).getTime());
        assertEquals(8500, recorded.get(2).getTime());
        assertEquals(8600, recorded.get(3).getTime());
    }
}
