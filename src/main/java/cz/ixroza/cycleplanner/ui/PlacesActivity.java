/*
 * Hosts the places screen by setting its layout, navigation drawer and title, and adds a
 * PlacesFragment into the main content container on first creation.
 */
package cz.ixroza.cycleplanner.ui;

import android.os.Bundle;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.ui.activities.BasicDrawerActivity;

public class PlacesActivity extends BasicDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.places);
        setUpDrawer();
        setTitle(R.string.menu_places);

        // On recreation the fragment manager restores the existing fragment, so adding again would
        // create a second copy.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .add(R.id.main_content, new PlacesFragment())
                    .commit();
    }

}
