/*
 * Covers planning a route from the planner form and comparing the plans on the route screen. The
 * origin and destination are fed straight into PlannerFragment.onActivityResult. A search must
 * send exactly one POST to the stub routing server, cache the answer under its response id and
 * open RouteActivity with that id, while a repeated search is answered from the database. The
 * route screen is then checked for its help overlay, one page per plan, two map lines per plan,
 * the selected plan's colour on top, profile storing on page change and zoom on an instruction
 * tap. It is also checked after being recreated and for a response saved with only two plans. The
 * static helpers poll the looper, find pages by profile label and collect map lines in layer
 * order.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nutiteq.layers.VectorLayer;
import com.nutiteq.ui.MapView;
import com.nutiteq.vectorelements.Line;
import com.nutiteq.wrappedcommons.VectorElementVector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.api.backend.Plan;
import cz.ixroza.cycleplanner.api.backend.WrappedPlans;
import cz.ixroza.cycleplanner.dbtasks.ORMTools;
import cz.ixroza.cycleplanner.dbtasks.SavePlansTask;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.provider.DataContract;
import cz.ixroza.cycleplanner.utils.DirectionInstructionUtils;
import cz.ixroza.cycleplanner.utils.PrefUtils;
import cz.ixroza.cycleplanner.views.RouteViewPager;
import stubservers.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: plan a route from the planner form and compare the plans on the route screen. */
@RunWith(RobolectricTestRunner.class)
public class PlanRouteTest {

    /**
     * Kept from setUp so the test can count and inspect the requests the stub routing server
     * received.
     */
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        Host.resetEventBus();
        servers = Host.servers();
    }

    @Test
    public void planAndCompareRoutes() throws Exception {
        Activity planner = Robolectric.buildActivity(PlannerActivity.class).setup().get();
        PlannerFragment form = (PlannerFragment) planner.getFragmentManager().findFragmentByTag("PLANNER_FRAGMENT_INSTANCE");
        // Results are handed to the fragment directly, so no chooser screen is opened.
        form.onActivityResult(PlannerFragment.ORIGIN_ID, Activity.RESULT_OK, chosen("Národní", 50.0815, 14.4170));
        form.onActivityResult(PlannerFragment.DESTINATION_ID, Activity.RESULT_OK, chosen("Florenc", 50.0901, 14.4399));
        // Earlier activity may already have reached the stub server, so later checks compare
        // against this baseline rather than zero.
        int posts = servers.routing.requests().size();

        planner.findViewById(R.id.search_button).performClick();
        Intent open = nextRouteActivity(planner);
        assertEquals(posts + 1, servers.routing.requests().size());
        // The route screen is opened with the response id under RESPONSE_ID_OPEN; 0 is read if the
        // extra is missing.
        long responseId = open.getLongExtra(RouteActivity.RESPONSE_ID_OPEN, 0);
        assertTrue(servers.routing.requests().containsKey(responseId));
        // Coordinates are sent as millionths of a degree: the origin latitude 50.0815 becomes
        // 50081500.
        assertEquals(50081500, servers.routing.requests().get(responseId)
                .getAsJsonObject("origin").get("latE6").getAsInt());

        // the plans are cached in the route table under the request's hash
        Cursor c = planner.getContentResolver().query(DataContract.RouteEntry.buildRoutesUri(responseId),
                new String[]{"requestId", "placesHash"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(responseId, c.getLong(0));
        assertTrue(c.getString(1).length() > 0);
        c.close();
        // The cached plans are loaded back from the provider by response id; four are expected.
        WrappedPlans cached = ORMTools.loadPlansByResponseId(responseId, planner.getContentResolver());
        List<Plan> plans = cached.getPlans();
        assertEquals(4, plans.size());

        // the same request again is answered from the database, with no new POST
        planner.findViewById(R.id.search_button).performClick();
        // The second search reuses the first response id and the request count stays at baseline +
        // 1.
        assertEquals(responseId, nextRouteActivity(planner).getLongExtra(RouteActivity.RESPONSE_ID_OPEN, 0));
        assertEquals(posts + 1, servers.routing.requests().size());

        RouteActivity route = Robolectric.buildActivity(RouteActivity.class, open).setup().get();
        // The route screen's loading runs as services, so they are run here and the pager is then
        // polled until pages appear.
        Host.runServices();
        RouteViewPager pager = (RouteViewPager) route.findViewById(R.id.pager);
        idleUntil(() -> pager.getAdapter().getCount() > 0);
        View help = route.findViewById(R.id.help_overlay);
        // The help overlay shows on first use; dismissing it hides it and records the hint as done
        // in preferences.
        assertEquals(View.VISIBLE, help.getVisibility());
        route.findViewById(R.id.overlay_ok).performClick();
        assertEquals(View.GONE, help.getVisibility());
        assertTrue(PrefUtils.isRouteHintDone(route));

        assertEquals(4, pager.getAdapter().getCount());
        View page = page(pager, 0);
        // The page texts must match what DirectionInstructionUtils formats from the first plan's
        // length and duration.
        assertEquals(DirectionInstructionUtils.getLengthString(plans.get(0).getLength()).toString(),
                ((TextView) page.findViewById(R.id.route_length)).getText().toString());
        assertEquals(DirectionInstructionUtils.getDurationString(plans.get(0).getDuration()).toString(),
                ((TextView) page.findViewById(R.id.route_duration)).getText().toString());

        MapView map = (MapView) route.findViewById(R.id.mapview);
        int[] colors = route.getResources().getIntArray(R.array.route_colors);
        // Four plans give eight lines, since each plan is drawn over its own background line.
        assertEquals(8, lines(map).size());
        // The last line drawn is the selected plan's, in the colour at the plan's index in
        // route_colors.
        assertEquals(colors[0], topColor(map));

        // Moving to page 2 stores profile index 2 and redraws so that plan 2's colour is on top.
        pager.setCurrentItem(2);
        Host.idle();
        assertEquals(2, PrefUtils.getPlanProfileIndex(route));
        assertEquals(colors[2], topColor(map));

        RecyclerView instructions = (RecyclerView) page(pager, 2).findViewById(R.id.instruction_view);
        assertNotNull(instructions.getChildAt(0));
        // The first instruction row of page 2 is tapped; the map is expected to zoom to 17.
        instructions.getChildAt(0).findViewById(R.id.instruction_row_layout).performClick();
        Host.idle();
        assertEquals(17f, map.getZoom(), 0.01);

        // the screen made anew shows the plans again
        RouteActivity again = Robolectric.buildActivity(RouteActivity.class, open).setup().recreate().get();
        Host.runServices();
        idleUntil(() -> lines((MapView) again.findViewById(R.id.mapview)).size() == 8);

        // a response with fewer plans shows just those
        new SavePlansTask(planner, "").execute(new WrappedPlans(plans.subList(0, 2), 4242L));
        Host.idle();
        RouteActivity two = Robolectric.buildActivity(RouteActivity.class,
                new Intent(planner, RouteActivity.class).putExtra(RouteActivity.RESPONSE_ID_OPEN, 4242L)).setup().get();
        Host.runServices();
        idleUntil(() -> ((RouteViewPager) two.findViewById(R.id.pager)).getAdapter().getCount() == 2);
        assertEquals(4, lines((MapView) two.findViewById(R.id.mapview)).size());
        assertEquals(colors[0], topColor((MapView) two.findViewById(R.id.mapview)));
    }

    private static Intent chosen(String street, double lat, double lon) {
        Place place = new Place();
        place.setStreet(street);
        place.setName(street);
        place.setCity("Praha");
        place.setLatitude(lat);
        place.setLongitude(lon);
        return new Intent().putExtra("chosenPlace", place);
    }

    /** Lets the host run the planning service until the form opens the route screen. */
    static Intent nextRouteActivity(Activity activity) throws Exception {
        // The search starts planning work as a service; it is run here and the looper polled until
        // an activity start is recorded, which must be RouteActivity.
        Host.runServices();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Idles until the condition holds (background work may be slow on a busy machine). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 30 idle rounds are tried before the final assert fails the test.
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            Host.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The page of the given profile (the adapter adds each page in front of the others). */
    private static View page(RouteViewPager pager, int position) {
        // The adapter adds each page in front of the others, so child order differs from adapter
        // position; pages are matched by their route_color text against the profile name at that
        // position.
        String profile = pager.getResources().getStringArray(R.array.profiles)[position];
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (profile.equals(((TextView) page.findViewById(R.id.route_color)).getText().toString())) {
                return page;
            }
        }
        // Thrown when no child page shows the profile's label.
        throw new AssertionError("no page for " + profile);
    }

    /** The lines on the map, bottom first: each plan over its background line. */
    private static List<Line> lines(MapView map) {
        // Layers are walked from the bottom up, and only Line elements of vector layers are kept,
        // so markers and other elements are ignored.
        List<Line> lines = new ArrayList<>();
        for (int i = 0; i < map.getLayers().count(); i++) {
            if (map.getLayers().get(i) instanceof VectorLayer) {
                VectorElementVector all = ((VectorLayer) map.getLayers().get(i)).getDataSource().getAll();
                for (int j = 0; j < all.size(); j++) {
                    if (all.get(j) instanceof Line) {
                        lines.add((Line) all.get(j));
                    }
                }
            }
        }
        return lines;
    }

    /** The selected plan's line, drawn last. */
    private static int topColor(MapView map) {
        List<Line> lines = lines(map);
        // Reads the ARGB colour of the last line collected, which is the topmost; it throws if the
        // map has no lines.
        return lines.get(lines.size() - 1).getStyle().getColor().getARGB();
    }
}
