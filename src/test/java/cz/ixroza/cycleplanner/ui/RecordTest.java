/*
 * Saves a three-fix ride with SaveRecordTask and opens the RecordActivity that the save starts. An
 * OkHttp interceptor on the shared NetworkHelper client holds every request on a latch, so the
 * screen can first be checked with the geocoder still silent. The latch is then released, and the
 * header is checked again for the place names. The finally block releases the latch and removes
 * the interceptor even when an assert fails, so later tests do not find the client blocked.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.dbtasks.SaveRecordTask;
import cz.ixroza.cycleplanner.messages.FinishedMessage;
import cz.ixroza.cycleplanner.pojos.RecordedRoute;
import cz.ixroza.cycleplanner.provider.DataContract;
import cz.ixroza.cycleplanner.utils.DirectionInstructionUtils;
import cz.ixroza.cycleplanner.utils.NetworkHelper;
import stubservers.StubServers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: a finished ride is stored and opened, and its ends are named by reverse geocoding. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    private Application app;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        Host.resetEventBus();
        servers = Host.servers();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a GPS fix at a fixed 5 m/s. Only time and position differ between the ride's fixes.
     */
    private static Location fix(double lat, double lon, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(5);
        l.setTime(time);
        return l;
    }

    private String text(RecordActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void saveAndOpen() throws Exception {
        RecordedRoute ride = new RecordedRoute();
        ride.recordLocation(fix(50.08, 14.42, 1000));
        // The fixes are 30 s apart, so the ride spans 61000 - 1000 = 60 s, which the screen must
        // show as "1 min".
        ride.recordLocation(fix(50.081, 14.42, 31000));
        ride.recordLocation(fix(50.082, 14.421, 61000));
        // the geocoder's answers are held back until the ride's screen is open
        final CountDownLatch geocoder = new CountDownLatch(1);
        Interceptor hold = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                try {
                    geocoder.await();
                } catch (InterruptedException e) {
                    // intercept may only throw IOException, so an interrupted wait is wrapped and
                    // fails that request.
                    throw new IOException(e);
                }
                return chain.proceed(chain.request());
            }
        };
        NetworkHelper.getClient().interceptors().add(hold);
        try {
            new SaveRecordTask(app, ride, FinishedMessage.generateId()).execute();
            Intent intent = null;
            // Polls up to 50 times at 100 ms, about 5 s, for the activity the save task starts.
            // intent stays null if none is started, and buildActivity then gets a null intent.
            for (int i = 0; i < 50 && intent == null; i++) {
                Thread.sleep(100);
                intent = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(1, Host.rows(DataContract.RecordHeaderEntry.CONTENT_URI));
            assertEquals(1, Host.rows(DataContract.RecordedRouteEntry.CONTENT_URI));
            RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
            Host.idle();
            // No geocoder answer has arrived yet, so the places row still shows the default
            // string.
            assertEquals(app.getString(R.string.records_default_row), text(activity, R.id.record_places));
            // The expected distance is the route's own distance scaled by 1.02. The same value
            // feeds both the length text and the speed.
            float distance = ride.getDistance() * 1.02f;
            assertEquals(DirectionInstructionUtils.getLengthString((int) distance).toString(), text(activity, R.id.record_distance));
            assertEquals("1 min", text(activity, R.id.record_duration));
            // Treats the distance as metres over the 60 s ride: 3.6 * m / s gives km/h, so 600 m
            // gives "36.0 km/h".
            assertEquals(String.format("%.1f km/h", 3.6 * distance / 60), text(activity, R.id.record_avg_speed));

            geocoder.countDown();
            Host.idle();
            // Once released, the geocoder names the first and the last fix, joined with " - ".
            assertEquals(servers.gazetteer.nearest(50.08, 14.42).name + " - " + servers.gazetteer.nearest(50.082, 14.421).name,
                    text(activity, R.id.record_places));
        } finally {
            geocoder.countDown();
            NetworkHelper.getClient().interceptors().remove(hold);
        }
    }
}
