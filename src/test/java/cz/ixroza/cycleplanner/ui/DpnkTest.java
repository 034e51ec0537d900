package cz.ixroza.cycleplanner.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.api.dpnk.AccessToken;
import cz.ixroza.cycleplanner.utils.PrefUtils;
import stubservers.DpnkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: sign in to DPNK, upload a ride as GPX and mark it sent; refused and expired tokens. */
@RunWith(RobolectricTestRunner.class)
public class DpnkTest {

    private List<DpnkServer.Upload> uploads;
    private Activity record;
    private long id;

    @Before
    public void setUp() throws Exception {
        Host.resetEventBus();
        uploads = Host.servers().dpnk.uploads();
        uploads.clear();
        Rides.save();
        android.content.Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        id = open.getLongExtra(RecordActivity.HEADER_ID, 0);
        record = Robolectric.buildActivity(RecordActivity.class, open).setup().get();
        PlanRouteTest.idleUntil(() -> record.findViewById(R.id.record_dpnk).isEnabled());
    }

    /** Taps "send to DPNK", fills the dialog (user null: no sign-in part), sends and idles until done. */
    private void send(String user, String password, BooleanSupplier done) throws Exception {
        record.findViewById(R.id.record_dpnk).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (user != null) {
            ((EditText) dialog.findViewById(R.id.dpnk_username)).setText(user);
            ((EditText) dialog.findViewById(R.id.dpnk_password)).setText(password);
        }
        ((RadioGroup) dialog.findViewById(R.id.dpnk_direction)).check(R.id.dpnk_from_work);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // sign-in, GPX, upload and a possible refresh each take a round
        PlanRouteTest.idleUntil(done);
    }

    /** The text of the first snackbar shown (a later one waits until it is gone), or null. */
    private String snackbar() {
        TextView text = record.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static AccessToken token(String access, String refresh) {
        return new Gson().fromJson("{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + refresh + "\"}", AccessToken.class);
    }

    @Test
    public void signInUploadAndRefresh() throws Exception {
        send("tester", "tester123", () -> snackbar() != null);
        assertEquals("Ride sent to DPNK", snackbar());
        assertEquals(1, uploads.size());
        DpnkServer.Upload upload = uploads.get(0);
        assertEquals("tester", upload.user);
        assertEquals("trip_from", upload.direction);
        assertEquals(Rides.FIXES, upload.gpx.split("<trkpt ").length - 1);
        assertEquals("tester", PrefUtils.getAccountName(record));
        assertEquals(1, Rides.header(id, "hasdpnk"));

        // The access token has expired: the stored refresh token gets a new one and the upload goes through.
        String refresh = PrefUtils.loadToken(record).getRefreshToken();
        PrefUtils.storeToken(record, token("expired", refresh));
        send(null, null, () -> uploads.size() > 1);
        Host.idle(); // the upload's answer
        assertEquals(2, uploads.size());
        assertNotEquals(refresh, PrefUtils.loadToken(record).getRefreshToken());
    }

    @Test
    public void refusedSignInAndToken() throws Exception {
        send("tester", "wrong", () -> snackbar() != null);
        assertEquals("DPNK sign-in failed", snackbar());
        assertNull(PrefUtils.loadToken(record));

        // A refused refresh drops the stored token, so the next send asks for the password.
        PrefUtils.storeToken(record, token("expired", "revoked"));
        send(null, null, () -> PrefUtils.loadToken(record) == null);
        assertNull(PrefUtils.loadToken(record));
        assertTrue(uploads.isEmpty());
        assertEquals(0, Rides.header(id, "hasdpnk"));
    }
}
