/*
 * Starts TrackingActivity with GPS enabled, runs the services it started, and feeds three fixes
 * through Host.fix. Each test then works on that one recording. finish checks the live figures,
 * then confirms the dialog, which must store one header row and start RecordActivity.
 * mapButtonAfterRecreation checks that the map button still changes the map's tilt on a recreated
 * activity. cancel picks the first popup item, which must store nothing and start nothing. Every
 * test expects the activity to be finishing at the end where it applies.
 */
package cz.ixroza.cycleplanner.ui;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.nutiteq.ui.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.provider.DataContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: recording a ride without a plan. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private Application app;
    private ActivityController<TrackingActivity> controller;
    private TrackingActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.resetEventBus();
        Host.servers();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        controller = Robolectric.buildActivity(TrackingActivity.class, new Intent(app, TrackingActivity.class)).setup();
        activity = controller.get();
        Host.runServices();
        // 100 m north in 20 s, then 50 m more in 10 s
        Host.fix(50.08, 14.42, 1000);
        // 111195 m is about one degree of latitude, so 100 / 111195 degrees moves the fix about
        // 100 m north.
        Host.fix(50.08 + 100 / 111195.0, 14.42, 21000);
        Host.fix(50.08 + 150 / 111195.0, 14.42, 31000);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void finish() throws Exception {
        assertEquals("5 m", text(R.id.gps_accuracy));
        // Both legs run at 5 m/s (100 m in 20 s, 50 m in 10 s), and 5 * 3.6 gives 18.0 km/h.
        assertEquals("18.0", text(R.id.tracking_speed));
        // 31000 - 1000 ms gives 30 s. The length is 100 + 50 = 150 m.
        assertEquals("30 s", text(R.id.tracking_duration));
        assertEquals("150 m", text(R.id.tracking_length));

        activity.findViewById(R.id.fab_check).performClick();
        // The check button only opens a confirmation. The ride is saved after its positive button
        // and the idle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(1, Host.rows(DataContract.RecordHeaderEntry.CONTENT_URI));
        assertEquals(RecordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mapButtonAfterRecreation() throws Exception {
        // recreate() gives a new activity instance, so the map and button are looked up again from
        // it.
        activity = controller.recreate().get();
        MapView map = (MapView) activity.findViewById(R.id.mapview);
        float tilt = map.getTilt();
        activity.findViewById(R.id.fab_map).performClick();
        Host.idle();
        // Any tilt change of more than 0.1 counts as the button acting.
        assertNotEquals(tilt, map.getTilt(), 0.1);
    }

    @Test
    public void cancel() throws Exception {
        activity.findViewById(R.id.tracking_menu).performClick();
        Host.idle();
        // The first popup item is expected to cancel, since no header row and no started activity
        // may follow.
        Host.popupItem(activity, 0);
        assertEquals(0, Host.rows(DataContract.RecordHeaderEntry.CONTENT_URI));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
