/*
 * Hosts the planner screen: it puts a PlannerFragment into the main content area, adds a city
 * spinner to the toolbar and connects a fused location client so the city can be chosen
 * automatically from the last known location. Picking a city in the spinner stores it and turns
 * automatic mode off, while picking the entry with id 0 turns automatic mode back on; either way
 * the fragment is replaced by a fresh instance. Automatic selection runs after the client connects
 * and on each resume, retrying once a second later if no location is available yet.
 * Location-settings results arriving in onActivityResult are passed to the current fragment to
 * start tracking or navigation.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import cz.ixroza.cycleplanner.CycleplannerApp;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.dbtasks.Cities;
import cz.ixroza.cycleplanner.dbtasks.FeedbackAutoService;
import cz.ixroza.cycleplanner.pojos.City;
import cz.ixroza.cycleplanner.ui.activities.BasicDrawerActivity;
import cz.ixroza.cycleplanner.ui.adapters.CityAdapter;
import cz.ixroza.cycleplanner.utils.PrefUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PlannerActivity extends BasicDrawerActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = PlannerActivity.class.getSimpleName();
    /**
     * Tag under which the fragment is added, so it can be found again after the activity is
     * recreated.
     */
    private static final String PLANNER_FRAGMENT_INSTANCE = "PLANNER_FRAGMENT_INSTANCE";
    /**
     * Request code passed to the Play Services error dialog.
     */
    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

    /**
     * Current planner fragment; it is replaced on every spinner selection, and onActivityResult
     * calls into whichever instance is held here.
     */
    PlannerFragment myFragment;
    @Bind(R.id.coordinator_layout) CoordinatorLayout coordinatorLayout;

    private GoogleApiClient mGoogleApiClient;
    private Tracker mTracker;
    private CityAdapter spinnerAdapter;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.planner_activity);
        setUpDrawer();
        ButterKnife.bind(this);
        // The fragment is only created on a fresh start; on recreation the fragment manager has
        // already restored it, so adding another would stack a second copy.
        if (savedInstanceState == null) {
            myFragment = PlannerFragment.newInstance();
            getFragmentManager().beginTransaction().add(R.id.main_content, myFragment, PLANNER_FRAGMENT_INSTANCE).commit();
        } else {
            Log.d(TAG, "Restoring fragment");
            myFragment = (PlannerFragment) getFragmentManager().findFragmentByTag(PLANNER_FRAGMENT_INSTANCE);
        }

        final CycleplannerApp application = (CycleplannerApp) getApplication();
        mTracker = application.getDefaultTracker();

        // fused location client
        mGoogleApiClient = (new GoogleApiClient.Builder(this))
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Connecting is asynchronous, so automatic city selection waits for onConnected rather
        // than running here.
        mGoogleApiClient.connect();

        // create toolbar spinner
        final View spinnerContainer = LayoutInflater.from(this).inflate(R.layout.toolbar_spinner, getToolbar(), false);
        // The spinner container fills the toolbar in both directions.
        final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        getToolbar().addView(spinnerContainer, lp);

        // create spinner adapter
        spinnerAdapter = new CityAdapter(this, Cities.getCities(this));
        final Spinner spinner = (Spinner) spinnerContainer.findViewById(R.id.toolbar_spinner);
        spinner.setAdapter(spinnerAdapter);
        spinnerAdapter.setLocationUsed(PrefUtils.isCityAutomatic(this));
        // In automatic mode position 0 is selected; otherwise the position is looked up from the
        // stored city id. Passing false selects it without animation.
        spinner.setSelection(PrefUtils.isCityAutomatic(this) ? 0 : spinnerAdapter.getIndexByDbId(PrefUtils.getCityDbId(this)), false);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "selected - " + parent + " view " + view + " pos " + position + " id " + id);
                // The automatic entry is recognised by its item id being 0, not by its position.
                if (id == 0) {
                    // clicked automatic
                    PrefUtils.setCityAutomatic(PlannerActivity.this, true);
                    // The preference is set first because selectCityFromLocation does nothing
                    // unless automatic mode is on.
                    selectCityFromLocation(1);
                } else {
                    spinnerAdapter.setLocationUsed(false);
                    // The stored city id is the spinner item id narrowed to an int.
                    PrefUtils.setCityDbId(PlannerActivity.this, (int) id);
                    PrefUtils.setCityAutomatic(PlannerActivity.this, false);
                    // Analytics events are only sent when the application returned a tracker, and
                    // only for ids that resolve to a city.
                    if (mTracker != null) {
                        City newCity = Cities.getById(PlannerActivity.this, id);
                        if (newCity != null)
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(getString(R.string.ga_category_location))
                                    .setAction(newCity.getName())
                                    .setLabel(getString(R.string.ga_label_manual))
                                    .build());
                    }
                }

                myFragment = PlannerFragment.newInstance();
                // Allowing state loss keeps the replace from throwing if a selection arrives after
                // the activity state has been saved; the new fragment is then lost if the activity
                // is recreated.
                getFragmentManager().beginTransaction().replace(R.id.main_content, myFragment, PLANNER_FRAGMENT_INSTANCE).commitAllowingStateLoss();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.d(TAG, "nothing selected");
            }
        });

        // After 4000 ms the timer's background thread starts FeedbackAutoService; this happens on
        // every onCreate.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(PlannerActivity.this, FeedbackAutoService.class);
                startService(intent);
            }
        }, 4000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The returned availability flag is not used here; only the dialog, Snackbar or finish
        // side effects matter.
        testGooglePlayServices();
        // On resume the client may not be connected yet, in which case this returns at once and
        // onConnected does the work.
        selectCityFromLocation(1);
    }

    @Override
    protected void onDestroy() {
        // Disconnecting before super.onDestroy stops location callbacks once the activity is gone.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two location-settings request codes from PlannerFragment are handled; any other
        // code, including the Play Services recovery code, falls through to default.
        switch (requestCode) {
            // location settings request made before tracking
            case PlannerFragment.REQUEST_CHECK_SETTINGS_TRACKING:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.d(TAG, "start from activity");
                        // All required changes were successfully made
                        myFragment.startTracking();
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        Snackbar.make(coordinatorLayout, R.string.warn_no_gps_tracking, Snackbar.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                break;
            // location settings request made before navigation
            case PlannerFragment.REQUEST_CHECK_SETTINGS_START_NAV:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        myFragment.fillAndStartNavigation();
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        Snackbar.make(coordinatorLayout, R.string.warn_no_gps_navigation, Snackbar.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    protected boolean testGooglePlayServices() {
        // Any result other than SUCCESS counts as unavailable.
        final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        final boolean available = result == ConnectionResult.SUCCESS;
        if (!available) {
            if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
                // For recoverable errors Play Services supplies a dialog that lets the user
                // install or update it, tagged with REQUEST_CODE_RECOVER_PLAY_SERVICES.
                Dialog d = GooglePlayServicesUtil.getErrorDialog(result, this, REQUEST_CODE_RECOVER_PLAY_SERVICES);
                d.show();
            } else {
                Snackbar.make(coordinatorLayout, R.string.no_fused, Snackbar.LENGTH_LONG).show();
                // With no way to recover, the activity closes right after showing the Snackbar.
                finish();
            }
        }
        return available;
    }

    /**
     * retry counts the remaining extra attempts: called with 1, a missing location schedules a
     * call with 0, which may schedule a call with -1, and that call fails the retry >= 0 check. So
     * there are at most two lookups, one second apart.
     */
    private void selectCityFromLocation(final int retry) {
        // Nothing is done in manual mode, once retries run out, or while the location client is
        // missing or disconnected.
        if (PrefUtils.isCityAutomatic(this) && retry >= 0 && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (lastLocation != null) {
                // A location that maps to no city leaves the stored city and the spinner
                // unchanged.
                City fromLocation = Cities.getClosest(this, lastLocation);
                if (fromLocation != null) {
                    final long oldId = PrefUtils.getCityDbId(this);
                    // The event is only sent when the detected city differs from the stored one,
                    // so repeated resumes in the same city do not log duplicates.
                    if (oldId != fromLocation.getDbId() && mTracker != null) {
                        // only update analytics if not the same value
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(getString(R.string.ga_category_location))
                                .setAction(fromLocation.getName())
                                .setLabel(getString(R.string.ga_label_automatic))
                                .build());
                    }

                    // The id is stored even if unchanged, and the adapter is marked as
                    // location-based and refreshed so the spinner redraws its automatic entry.
                    PrefUtils.setCityDbId(this, fromLocation.getDbId());
                    if (spinnerAdapter != null) {
                        spinnerAdapter.setLocationUsed(true);
                        spinnerAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // try again later
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectCityFromLocation(retry - 1);
                    }
                }, 1000);
            }
        }
    }

    /*
    * GoogleApiClient.ConnectionCallbacks interface (getting user location for automatic city selection)
    */
    @Override
    public void onConnected(Bundle connectionHint) {
        // This is where the first real automatic lookup happens, since onCreate only started the
        // connection.
        selectCityFromLocation(1);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // On failure the client stays disconnected, so selectCityFromLocation keeps returning
        // without doing anything.
        Log.d(TAG, "No Google Play Services connection");
    }
}
