package cz.ixroza.cycleplanner.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.ixroza.cycleplanner.R;

/**
 * Navigation drawer, placed in the layout with id navigation_drawer. Its entries move between the
 * planner, saved places, ride history, settings and feedback.
 */
public class DrawerFragment extends Fragment {

    /** Screens of the entries, in the order of ENTRY_TITLES. */
    private static final Class<?>[] ENTRY_SCREENS = {PlannerActivity.class, PlacesActivity.class,
            HistoryActivity.class, SettingsActivity.class, FeebackActivity.class};
    private static final int[] ENTRY_TITLES = {R.string.drawer_planner, R.string.menu_places,
            R.string.menu_history, R.string.settings_title, R.string.feedback_general};

    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.drawer_fragment, container, false);

        String[] titles = new String[ENTRY_TITLES.length];
        for (int i = 0; i < titles.length; i++)
            titles[i] = getString(ENTRY_TITLES[i]);
        list.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.drawer_row, titles));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openScreen(ENTRY_SCREENS[position]);
            }
        });
        return list;
    }

    /**
     * Called by the host activity once its layout is set: fragmentId is this fragment's id in it.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public void openFragment() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    private void openScreen(Class<?> screen) {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        Activity activity = getActivity();
        if (activity.getClass() == screen)
            return;

        Intent intent = new Intent(activity, screen);
        // The planner is the root of the task: going back to it drops the screens above it.
        if (screen == PlannerActivity.class)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
