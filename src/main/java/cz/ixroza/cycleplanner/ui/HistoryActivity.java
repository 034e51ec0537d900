/*
 * Hosts the ride history screen. onCreate inflates the layout, binds the toolbar and adds a
 * HistoryFragment on the first creation only. It then wires the navigation icon to open the drawer
 * fragment. The options menu opens OverviewActivity for a chosen period, given as a start
 * timestamp in milliseconds together with a string resource for the label.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.ixroza.cycleplanner.R;

public class HistoryActivity extends AppCompatActivity {

  /**
   * Drawer fragment found in the layout. The navigation click listener uses it to open the drawer.
   */
  private DrawerFragment drawer;

  @Bind(R.id.activity_main_toolbar)
  Toolbar toolbar;

  @Bind(R.id.toobar_text)
  TextView toolbarText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.history_activity);
    ButterKnife.bind(this);
    toolbar.setTitle("");
    setSupportActionBar(toolbar);

    // On recreation the fragment manager restores the existing HistoryFragment, so adding one only
    // on first creation avoids stacking duplicates.
    if (savedInstanceState == null) {
      FragmentManager fm = this.getFragmentManager();
      HistoryFragment historyFragment = new HistoryFragment();
      fm.beginTransaction().add(R.id.main_content, historyFragment).commit();
    }

    // Set up the drawer.
    if (getSupportActionBar() != null) {
      toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
      drawer = (DrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
      // The drawer is handed its own fragment id and the DrawerLayout of this screen.
      drawer.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.history_drawer));

      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Open the navigation drawer
          drawer.openFragment();
        }
      });
      toolbarText.setText(R.string.menu_history);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_history, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent intent;
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.action_summary_7d) {
      // 7 days in milliseconds
      long startTimestamp = System.currentTimeMillis() - 604800000L;
      intent = OverviewActivity.buildIntent(this, startTimestamp, R.string.summary_time_7d);
      startActivity(intent);
    } else if (id == R.id.action_summary_30d) {
      // 30 days in milliseconds
      long startTimestamp = System.currentTimeMillis() - 2592000000L;
      intent = OverviewActivity.buildIntent(this, startTimestamp, R.string.summary_time_30d);
      startActivity(intent);
    } else if (id == R.id.action_summary) {
      // A start of 0 is the epoch, so the overview covers all records.
      intent = OverviewActivity.buildIntent(this, 0L, R.string.summary_time_all);
      startActivity(intent);
    }else {
      // Items not handled here go to the superclass. Its result is returned instead of true.
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

}
