/*
 * Opens SettingsActivity and finds its PreferenceFragment in android.R.id.content. It checks that
 * there are five preferences and that speed and navigation start at their defaults. It then
 * changes every preference by tapping rows and using the speed dialog, and reads the results back
 * through PrefUtils, so each key the screen writes must match the key PrefUtils reads.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.utils.PrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 15: the settings screen writes the keys that PrefUtils reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PreferenceFragment fragment;

    /** Taps the row of the preference with this key, as the user does. */
    private Preference tap(int keyRes) throws Exception {
        // Clicks every row whose adapter item is this very preference object. When no row matches,
        // nothing is clicked and the preference comes back unchanged. The child view passed is
        // taken at the same index as the adapter position, which lines up only while the list
        // shows its first row at the top.
        Preference preference = fragment.findPreference(app.getString(keyRes));
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference)
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        }
        Host.idle();
        return preference;
    }

    @Test
    public void changedSettingsAreReadBack() throws Exception {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        Host.idle();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(5, fragment.getPreferenceScreen().getPreferenceCount());
        assertEquals("15", PrefUtils.getSpeedPrefs(app));
        assertTrue(PrefUtils.getShowNavigationPrefs(app));

        EditTextPreference speed = (EditTextPreference) tap(R.string.pref_speed_key);
        speed.getEditText().setText("22.5");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A single tap each is expected to flip these four settings, since every one must read
        // false below.
        tap(R.string.show_navigation_key);
        tap(R.string.rotation_navigation_key);
        tap(R.string.auto_replan_key);
        tap(R.string.auto_send_feedback);

        assertEquals("22.5", PrefUtils.getSpeedPrefs(app));
        assertFalse(PrefUtils.getShowNavigationPrefs(app));
        assertFalse(PrefUtils.getRotationNavigationPrefs(app));
        assertFalse(PrefUtils.isAutoReplan(app));
        assertFalse(PrefUtils.getAutoSendFeedback(app));
    }
}
