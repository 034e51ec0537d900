package cz.ixroza.cycleplanner.ui.activities;

import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import cz.ixroza.cycleplanner.R;

/**
 * Base of the screens with an up arrow. The layout must hold a Toolbar toolbar, and the manifest
 * must name a parent activity.
 */
public class BasicUpActivity extends AppCompatActivity {

    /**
     * Call after setContentView.
     */
    protected void setUpUp() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
