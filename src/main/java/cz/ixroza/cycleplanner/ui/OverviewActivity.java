/*
 * Shows the overview layout with up navigation and builds the screen title. The two buildIntent
 * methods put the start timestamp, and optionally a string resource id, into the intent. onCreate
 * reads only the description, and appends it to the title; the timestamp is left for
 * OverviewFragment.
 */
package cz.ixroza.cycleplanner.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.ui.activities.BasicUpActivity;

public class OverviewActivity extends BasicUpActivity {

    /**
     * Read by OverviewFragment as the start timestamp for its summary query.
     */
    public static final String OVERVIEW_START_TIMESTAMP = "cz.ixroza.cycleplanner.ui.OverviewActivity.OVERVIEW_START_TIMESTAMP";
    /**
     * Holds a string resource id, not text.
     */
    public static final String OVERVIEW_TEXT_DESCRIPTION = "cz.ixroza.cycleplanner.ui.OverviewActivity.OVERVIEW_TEXT_DESCRIPTION";

    public static Intent buildIntent(Context context, long startTimestamp) {
        Intent i = new Intent(context, OverviewActivity.class);
        i.putExtra(OVERVIEW_START_TIMESTAMP, startTimestamp);
        return i;
    }

    public static Intent buildIntent(Context context, long startTimestamp, @StringRes int description) {
        Intent i = new Intent(context, OverviewActivity.class);
        i.putExtra(OVERVIEW_START_TIMESTAMP, startTimestamp);
        i.putExtra(OVERVIEW_TEXT_DESCRIPTION, description);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overview_activity);
        setUpUp();

        String title = getString(R.string.overview_title);
        if (getIntent().hasExtra(OVERVIEW_TEXT_DESCRIPTION)) {
            // The default 0 is never returned, because hasExtra was checked first.
            int description = getIntent().getIntExtra(OVERVIEW_TEXT_DESCRIPTION, 0);
            // For example, a description resource whose text is "Week" gives "<overview_title> -
            // Week".
            title += " - " + getString(description);
        }
        setTitle(title);
    }
}
