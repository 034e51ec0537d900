/*
 * Shows a screen with the new-place layout and heading, with up navigation set up by its base
 * class.
 */
package cz.ixroza.cycleplanner.ui;

import android.os.Bundle;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.ui.activities.BasicUpActivity;

public class NewPlaceActivity extends BasicUpActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_place_activity);
        setUpUp();
        setTitle(R.string.new_place_heading);
    }
}
