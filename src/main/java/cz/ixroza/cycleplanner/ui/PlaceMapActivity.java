/*
 * Hosts a PlaceMapFragment, passing the launching intent's extras to it as arguments. buildIntent
 * packs three boolean flags under fully qualified keys. The fragment is added only on first
 * creation, because on recreation the fragment manager restores it, and adding it again would
 * stack a duplicate.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import cz.ixroza.cycleplanner.R;

public class PlaceMapActivity extends Activity {

    public static final String FOLLOW_LOCATION = "cz.ixroza.cycleplanner.ui.PlaceMapActivity.FOLLOW_LOCATION";
    public static final String STANDS_SELECTABLE = "cz.ixroza.cycleplanner.ui.PlaceMapActivity.STANDS_SELECTABLE";
    public static final String NAV_AUTO_START = "cz.ixroza.cycleplanner.ui.PlaceMapActivity.NAV_AUTO_START";

    /**
     * Callers receive the three flags in the fragment's arguments, through the extras handed over
     * in onCreate.
     */
    public static Intent buildIntent(Context context, boolean followUser,
                                     boolean standsSelectable, boolean startNavigation) {
        Intent intent = new Intent(context, PlaceMapActivity.class);
        intent.putExtra(FOLLOW_LOCATION, followUser);
        intent.putExtra(STANDS_SELECTABLE, standsSelectable);
        intent.putExtra(NAV_AUTO_START, startNavigation);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform rejects the
        // request.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_place_map_fragment);
        if (savedInstanceState == null) {
            final Bundle extras = getIntent().getExtras();
            PlaceMapFragment fragment = new PlaceMapFragment();
            fragment.setArguments(extras);
            getFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }
}
