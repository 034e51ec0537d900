/*
 * Hosts PlaceChooserFragment in R.id.container.
 */
package cz.ixroza.cycleplanner.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cz.ixroza.cycleplanner.R;

public class PlaceChooserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.place_chooser_activity);

        // After recreation the fragment manager restores the existing fragment, so adding another
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceChooserFragment())
                    .commit();
        }
    }

}
