/*
 * Feeds hand-made GPS fixes straight into NavigationUser.useLocation with a fixed two-step plan
 * and checks which EventBus message each fix causes and what goes into the recorded route. The bus
 * is reset before each test, and an Events subscriber collects replan, instruction and finish
 * messages. The fix helper clears them first and returns only the first message. The test walks
 * through accuracy filtering, staying on and leaving the route, the replan setting and arrival.
 */
package cz.ixroza.cycleplanner.location;

import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.api.backend.Plan;
import cz.ixroza.cycleplanner.messages.FinishedMessage;
import cz.ixroza.cycleplanner.messages.InstructionMessage;
import cz.ixroza.cycleplanner.messages.RecordedMessage;
import cz.ixroza.cycleplanner.messages.ReplanRequestMessage;
import cz.ixroza.cycleplanner.pojos.RecordedRoute;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The navigation rules: what is recorded, when a replan is asked for, when the ride ends. */
@RunWith(RobolectricTestRunner.class)
public class NavigationUserTest {

    /** 400 m straight north from (50.08, 14.42) in two steps. */
    private static final String PLAN = "{\"planId\":1,\"length\":400,\"duration\":96,\"steps\":["
            + "{\"coordinate\":{\"latE6\":50080000,\"lonE6\":14420000,\"type\":\"ORIGIN\"},\"distanceToNextStep\":200,\"angle\":180,\"streetName\":\"A\",\"travelTimeToNextStep\":48},"
            + "{\"coordinate\":{\"latE6\":50081799,\"lonE6\":14420000},\"distanceToNextStep\":200,\"angle\":180,\"streetName\":\"B\",\"travelTimeToNextStep\":48},"
            + "{\"coordinate\":{\"latE6\":50083597,\"lonE6\":14420000,\"type\":\"DESTINATION\"},\"distanceToNextStep\":0,\"angle\":180,\"streetName\":\"B\",\"travelTimeToNextStep\":0}]}";

    /**
     * Subscriber for the three message types the rules produce; its handlers are public onEvent
     * methods because the EventBus finds them by that name.
     */
    public static class Events {
        public final List<Object> got = new ArrayList<>();

        public void onEvent(ReplanRequestMessage m) {
            got.add(m);
        }

        public void onEvent(InstructionMessage m) {
            got.add(m);
        }

        public void onEvent(FinishedMessage m) {
            got.add(m);
        }
    }

    private final Events events = new Events();
    private final RecordedRoute record = new RecordedRoute();
    private NavigationUser user;

    @Before
    public void setUp() throws Exception {
        Host.resetEventBus();
        EventBus.getDefault().register(events);
        // A fresh NavigationUser for each test, with the plan parsed from PLAN by Gson and an
        // empty record.
        user = new NavigationUser(RuntimeEnvironment.getApplication(), record, new Gson().fromJson(PLAN, Plan.class));
    }

    /** A fix metres north and east of the origin; returns what it caused. */
    private Object fix(double north, double east, float accuracy) {
        events.got.clear();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // 111195 m is one degree of latitude, so north / 111195 turns metres into degrees. East is
        // also divided by cos(50.08°), about 0.642, because a degree of longitude there is only
        // about 71.4 km.
        l.setLatitude(50.08 + north / 111195);
        l.setLongitude(14.42 + east / 111195 / Math.cos(Math.toRadians(50.08)));
        l.setAccuracy(accuracy);
        l.setSpeed(5);
        user.useLocation(l);
        // Only the first message is returned, so a fix that posts several is judged by its first
        // one.
        return events.got.isEmpty() ? null : events.got.get(0);
    }

    @Test
    public void rules() {
        // At 20 m accuracy the fix is neither recorded nor checked against the route, so no
        // message is posted.
        assertEquals(null, fix(100, 0, 20)); // too inaccurate to record or check
        assertEquals(0, record.getLocations().size());
        // The first accepted fix: 60 m east still counts as on the route and posts an instruction.
        InstructionMessage on = (InstructionMessage) fix(100, 60, 5); // 60 m aside: still on the route
        assertEquals(1, record.getLocations().size());
        // a message keeps the record as it was when sent
        RecordedMessage first = EventBus.getDefault().getStickyEvent(RecordedMessage.class);
        // 100 m along the 400 m plan leaves 300 m; the delta of 2 absorbs rounding of the E6
        // coordinates.
        assertEquals(300, on.getDistance(), 2);

        // off the route: one replan request, none again within 40 s; asked for as the setting says
        assertTrue(((ReplanRequestMessage) fix(100, 80, 5)).doReplan());
        // first was fetched before the off-route fix was recorded, and its getPrevious is still
        // null afterwards.
        assertNull(first.getPrevious());
        // A second off-route fix straight after the request gets no message at all.
        assertEquals(null, fix(100, 90, 5));
        // Turns automatic replanning off; commit is synchronous, so the value is stored before the
        // next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.auto_replan_key), false).commit();
        // A new NavigationUser has no earlier request to wait out, so the next off-route fix asks
        // again, now without replanning.
        user = new NavigationUser(RuntimeEnvironment.getApplication(), record, new Gson().fromJson(PLAN, Plan.class));
        assertFalse(((ReplanRequestMessage) fix(100, 90, 5)).doReplan());

        // within 18 m of the destination the ride ends
        assertTrue(fix(370, 0, 5) instanceof InstructionMessage);
        // 395 m north is 5 m short of the 400 m destination, inside 18 m; 370 m is 30 m short and
        // still got an instruction.
        assertTrue(fix(395, 0, 5) instanceof FinishedMessage);
    }
}
