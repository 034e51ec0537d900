package cz.ixroza.cycleplanner.ui.activities;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.ui.DrawerFragment;

/**
 * Base of the screens reached from the navigation drawer. The layout must hold a DrawerLayout
 * drawer_layout, a Toolbar toolbar and the DrawerFragment navigation_drawer.
 */
public class BasicDrawerActivity extends AppCompatActivity {

    @Bind(R.id.drawer_layout) DrawerLayout drawerLayout;
    @Bind(R.id.toolbar) Toolbar toolbar;

    private DrawerFragment drawer;

    /**
     * Call after setContentView. Binds the drawer views itself, makes the toolbar the action bar
     * (so setTitle shows on it) and lets its navigation icon open the drawer.
     */
    protected void setUpDrawer() {
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        drawer = (DrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawer.setUp(R.id.navigation_drawer, drawerLayout);

        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openFragment();
            }
        });
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
