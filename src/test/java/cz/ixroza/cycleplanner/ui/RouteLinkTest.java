package cz.ixroza.cycleplanner.ui;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.dbtasks.FeedbackAutoService;
import cz.ixroza.cycleplanner.routing.PlannerService;
import cz.ixroza.cycleplanner.utils.PrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** RouteActivity opened by a link: responseId=..&planId=.. picks the plans and the profile. */
@RunWith(RobolectricTestRunner.class)
public class RouteLinkTest {

    private static final String LINK = "https://api.example/cycle-planner/journeys?";

    @Before
    public void setUp() throws Exception {
        Host.resetEventBus();
    }

    @Test
    public void linkPicksPlansAndProfile() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "responseId=42&planId=3"));
        assertEquals(RouteActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        open(link.setClassName(RuntimeEnvironment.getApplication(), RouteActivity.class.getName()));
        assertEquals(42, nextPlanRequest());
        assertEquals(2, PrefUtils.getPlanProfileIndex(RuntimeEnvironment.getApplication()));

        // a plan id alone is ignored, and nothing is requested; so is a response id with no number
        // or one too long to read
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "planId=3")));
        assertNull(nextStartedService());
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "responseId=&planId=3")));
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "responseId=99999999999999999999")));
        assertNull(nextStartedService());
        assertEquals(0, PrefUtils.getPlanProfileIndex(RuntimeEnvironment.getApplication()));

        // the extra of the planner wins over a link
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "responseId=42&planId=3"))
                .putExtra(RouteActivity.RESPONSE_ID_OPEN, 7L));
        assertEquals(7, nextPlanRequest());
        assertEquals(0, PrefUtils.getPlanProfileIndex(RuntimeEnvironment.getApplication()));
    }

    private static void open(Intent intent) {
        intent.setClassName(RuntimeEnvironment.getApplication(), RouteActivity.class.getName());
        Robolectric.buildActivity(RouteActivity.class, intent).create();
    }

    private static long nextPlanRequest() {
        Intent service = nextStartedService();
        assertEquals(PlannerService.class.getName(), service.getComponent().getClassName());
        return service.getLongExtra(PlannerService.PLAN_ID, 0);
    }

    /**
     * The next service start, past FeedbackAutoService: an earlier test's PlannerActivity starts it
     * by a timer 4 s after its launch, and that start can land in this test.
     */
    private static Intent nextStartedService() {
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (service != null && service.getComponent().getClassName().equals(FeedbackAutoService.class.getName()));
        return service;
    }
}
