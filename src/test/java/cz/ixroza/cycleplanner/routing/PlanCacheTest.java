package cz.ixroza.cycleplanner.routing;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.dbtasks.ORMTools;
import cz.ixroza.cycleplanner.messages.DownloadMessage;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.pojos.RequestPlaces;
import cz.ixroza.cycleplanner.provider.DataContract;
import de.greenrobot.event.EventBus;
import stubservers.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** PlannerService: plans are cached in the database by places and speed for 24 hours; its error replies. */
@RunWith(RobolectricTestRunner.class)
public class PlanCacheTest {

    private static final String TAG = "test";
    /**
     * One hour in milliseconds, used to backdate cache rows.
     */
    private static final long HOUR = 3600 * 1000;

    private StubServers servers;
    private Application app;
    /**
     * A synchronized list, since it is filled from the event handler and drained in next.
     */
    private final List<DownloadMessage> finished = Collections.synchronizedList(new ArrayList<DownloadMessage>());

    public class Listener {
        public void onEventMainThread(DownloadMessage message) {
            // Progress messages are ignored; only finished ones are kept.
            if (message.isFinished()) {
                finished.add(message);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.resetEventBus();
        servers = Host.servers();
        app = RuntimeEnvironment.getApplication();
        // Registered after the bus reset, so it listens on the fresh default instance.
        EventBus.getDefault().register(new Listener());
    }

    @Test
    public void cachedByPlacesAndSpeedForADay() throws Exception {
        RequestPlaces places = new RequestPlaces(place(50.0755, 14.4378), place(50.0871, 14.4207), new ArrayList<Place>());
        // Requests made to the shared routing stub by earlier tests; the counts below are taken
        // relative to this one.
        int posts = servers.routing.requests().size();

        long first = plan(places, "15").responseId;
        assertEquals(posts + 1, servers.routing.requests().size());
        // same places and speed: from the database, no POST
        assertEquals(first, (long) plan(places, "15").responseId);
        assertEquals(posts + 1, servers.routing.requests().size());
        // the speed is part of the request
        assertNotEquals(first, (long) plan(places, "20").responseId);
        assertEquals(posts + 2, servers.routing.requests().size());

        // 23 hours old still serves; 25 hours old is planned anew, and cleaning drops it
        age(first, 23);
        // Backdated 23 hours, inside the 24-hour window, the plan still comes from the database.
        assertEquals(first, (long) plan(places, "15").responseId);
        assertEquals(posts + 2, servers.routing.requests().size());
        // At 25 hours the row is past the window, so the same request is sent to the server again
        // and gets a new response id.
        age(first, 25);
        long second = plan(places, "15").responseId;
        assertNotEquals(first, second);
        assertEquals(posts + 3, servers.routing.requests().size());
        // Only the 25-hour-old row is removed; the new plan stays loadable.
        ORMTools.cleanOldCachedPlans(app.getContentResolver());
        assertNull(ORMTools.loadPlansByResponseId(first, app.getContentResolver()));
        assertNotNull(ORMTools.loadPlansByResponseId(second, app.getContentResolver()));
    }

    @Test
    public void errors() throws Exception {
        // an id the server does not know
        PlannerService.requestPlans(app, 987654L, TAG);
        // Asking for plans by an unknown id ends in the download error message.
        assertEquals(R.string.plan_download_error, next().errorMessage);

        // the server is not reachable
        String backend = System.getProperty(StubServers.BACKEND);
        // Points the backend at a loopback address where no server answers; the finally block
        // restores the stub's address for later tests.
        System.setProperty(StubServers.BACKEND, "http://127.0.0.1:9/api/v2/");
        try {
            assertEquals(R.string.plan_error, plan(new RequestPlaces(place(50.01, 14.41), place(50.02, 14.42),
                    new ArrayList<Place>()), "15").errorMessage);
        } finally {
            System.setProperty(StubServers.BACKEND, backend);
        }

        // an empty reply
        try (AutoCloseable empty = Host.answering(StubServers.BACKEND, 200, "")) {
            // The loopback server answers 200 with no body at all, which the service reports as a
            // parse error.
            PlannerService.requestPlans(app, 987655L, TAG);
            assertEquals(R.string.plan_parse_error, next().errorMessage);
        }

        // no network at all
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the service answers with the no-connection message.
        assertEquals(R.string.plan_no_connetion, plan(new RequestPlaces(place(50.03, 14.43), place(50.04, 14.44),
                new ArrayList<Place>()), "15").errorMessage);
    }

    /**
     * Starts a plan request for these places and speed and waits for its finished message.
     */
    private DownloadMessage plan(RequestPlaces places, String speed) throws Exception {
        PlannerService.requestPlans(app, places, speed, TAG);
        return next();
    }

    private DownloadMessage next() throws Exception {
        // Starts the service the request asked for; the loop then idles up to 20 more rounds, each
        // about 1 s, until a finished message arrives.
        Host.runServices();
        for (int i = 0; i < 20 && finished.isEmpty(); i++) {
            Host.idle();
        }
        // the saving of new plans runs on after the reply
        Host.idle();
        // Takes the oldest finished message; if none came, remove throws and the test fails.
        return finished.remove(0);
    }

    /**
     * Backdates the cached row for this response id by the given hours; exactly one row must
     * match.
     */
    private void age(long responseId, int hours) {
        ContentValues values = new ContentValues();
        // For 25 hours the timestamp is set 90,000,000 ms in the past.
        values.put("timestamp", System.currentTimeMillis() - hours * HOUR);
        assertEquals(1, app.getContentResolver().update(DataContract.RouteEntry.CONTENT_URI, values,
                "requestId = ?", new String[]{Long.toString(responseId)}));
    }

    /**
     * A place with only coordinates set.
     */
    private static Place place(double lat, double lon) {
        Place place = new Place();
        place.setLatitude(lat);
        place.setLongitude(lon);
        return place;
    }
}
