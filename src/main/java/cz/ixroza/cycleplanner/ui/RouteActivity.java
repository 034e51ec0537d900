/*
 * Shows the downloaded route plans for one server response in a swipeable pager above a map
 * fragment, and launches navigation for the chosen plan. onCreate reads the response id from an
 * intent extra or from a link, asks PlannerService for plans tagged with this activity's hash
 * code, and wires the pager, the sliding panel and the RouteFragment callbacks. DownloadMessage
 * events, received on the main thread while the activity is started, fill the adapter and enable
 * the start button. The page the user selects is stored through PrefUtils and forwarded to the
 * fragment. Pressing the button checks location settings through the Google API client and then
 * calls startNavigation. That method reads the stored profile index, passes it to
 * NavigationActivity as a one-based plan id, and asks the user first when a navigation session
 * already exists.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.melnykov.fab.FloatingActionButton;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import cz.ixroza.cycleplanner.CycleplannerApp;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.api.backend.Plan;
import cz.ixroza.cycleplanner.messages.DownloadMessage;
import cz.ixroza.cycleplanner.messages.MapCenterMessage;
import cz.ixroza.cycleplanner.messages.NavigationServiceRunning;
import cz.ixroza.cycleplanner.messages.ReplacePlanMessage;
import cz.ixroza.cycleplanner.routing.PlannerService;
import cz.ixroza.cycleplanner.ui.adapters.RouteInfoAdapter;
import cz.ixroza.cycleplanner.utils.GoogleServicesUtils;
import cz.ixroza.cycleplanner.utils.PrefUtils;
import cz.ixroza.cycleplanner.views.RouteViewPager;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity showing all plans and providing details about selected one.
 * User can start navigation from here.
 */
public class RouteActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, PlannerService.PlannedCallback {

    private static final String TAG = RouteActivity.class.getSimpleName();

    /**
     * Request code passed to startResolutionForResult and matched in onActivityResult, so the
     * settings dialog's answer can be told apart from other results.
     */
    private static final int REQUEST_CHECK_SETTINGS = 42;

    /**
     * Intent extra carrying the response id as a long. onCreate treats a missing extra, which
     * reads as 0, as absent and falls back to the link in the intent data.
     */
    public static final String RESPONSE_ID_OPEN = "cz.ixroza.cycleplanner.ui.RouteActivity.RESPONSE_ID_OPEN";

    /**
     * The view fields below are filled by ButterKnife.bind in onCreate and are null before it
     * runs.
     */
    @Bind(R.id.pager)
    RouteViewPager mPager;

    @Bind(R.id.fab)
    FloatingActionButton fabStartNav;

    @Bind(R.id.sliding_layout)
    SlidingUpPanelLayout slidingLayout;

    @Bind(R.id.help_overlay)
    RelativeLayout helpOverlay;

    @Bind(R.id.overlay_ok)
    Button helpDone;

    @Bind(R.id.hint_no_plan)
    TextView hintNoPlan;

    @Bind(R.id.progress_wheel)
    ProgressWheel progressWheel;

    @Bind(R.id.coordinator_layout)
    CoordinatorLayout coordinatorLayout;

    /**
     * Backs mPager and receives the plans through addItems when a download succeeds.
     */
    private RouteInfoAdapter adapter;

    /**
     * Plans currently shown. It stays null until the first successful DownloadMessage and is
     * compared against later events so repeats can be skipped.
     */
    private List<Plan> plans = null;

    /**
     * Server response the plans belong to. onCreate sets it from the extra or the link, each
     * accepted download replaces it, and it is sent on to NavigationActivity and in
     * ReplacePlanMessage.
     */
    private Long responseId;

    /**
     * All three callbacks point at the RouteFragment that onCreate finds or adds.
     */
    private RouteChangedCallback mRouteChangedCallback;

    private RouteProfileCallback mRouteProfileCallback;

    private MapCenterCallback mMapCenterCallback;

    /**
     * Analytics tracker taken from the application; startNavigation skips the event when it is
     * null.
     */
    private Tracker mTracker;
    /**
     * Location Services client, connected in onCreate and disconnected in onDestroy.
     * checkAndStartNav uses it for the settings check.
     */
    private GoogleApiClient mGoogleClient;

    @Override
    protected void onStart() {
        super.onStart();
        // Sticky registration also delivers the last posted sticky events right away, so a
        // download that finished while the activity was stopped is still shown.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onStop() {
        // Pairs with the registration in onStart, so events are handled only between start and
        // stop.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Called when there is a new message to be added.
     */
    @Override
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(DownloadMessage event) {
        Log.d(TAG, event.toString());

        // onCreate tags the request with String.valueOf(hashCode()). Events carrying any other
        // identifier, including sticky ones left by other instances, are ignored here.
        if (!String.valueOf(hashCode()).equals(event.planIdentifier)) {
            // message is addressed to someone else
            return;
        }

        if (event.isSuccessful() && event.hasPlans()) {
            // Updates only when the event's plans differ, as sets, from those shown. For example,
            // shown [A, B] with event [B, A] is skipped, while event [A, B, C] replaces them. A
            // re-delivered sticky event therefore does not add the same items twice.
            if (plans == null ||
                    !event.plans.getPlans().containsAll(plans) || plans == null ||
                    !plans.containsAll(event.plans.getPlans())) {
                plans = event.plans.getPlans();
                responseId = event.responseId;

                // The plans go to both the pager adapter and the map fragment. The start button is
                // enabled only at this point, since onCreate disables it.
                adapter.addItems(plans);
                if (mRouteChangedCallback != null) mRouteChangedCallback.onRouteChanged(plans);
                hintNoPlan.setVisibility(View.GONE);
                progressWheel.setVisibility(View.GONE);
                fabStartNav.setEnabled(true);
            }
        } else if (event.hasError()) {
            hintNoPlan.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
            Snackbar
                    .make(hintNoPlan, event.errorMessage, Snackbar.LENGTH_LONG)
                    .show();
        } else if (event.isFinished()) {
            // done and nothing to show
        } else {
            // progress
            hintNoPlan.setVisibility(View.GONE);
            // An event that is neither successful, an error nor finished means the download is
            // still running, so the wheel takes the hint's place.
            progressWheel.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(MapCenterMessage event) {
        // An expanded panel is collapsed before the new map center is passed to the fragment.
        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        Log.d(TAG, "MapCenterMessage");
        if (mMapCenterCallback != null) {
            mMapCenterCallback.onMapCenterChanged(event.lat, event.lon);
        }
    }

    @OnClick(R.id.fab)
    public void checkAndStartNav() {
        // Builds the GPS request from GoogleServicesUtils and asks the Settings API whether the
        // device settings satisfy it. The answer arrives later, in the result callback.
        LocationRequest locationRequest = GoogleServicesUtils.createGPSLocationRequest();

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleClient,
                        new LocationSettingsRequest.Builder()
                                .addLocationRequest(locationRequest)
                                .build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // Only these three status codes are handled; any other code leaves the activity as
                // it is.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can
                        // initialize location requests here.
                        startNavigation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(RouteActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                            Log.d(TAG, "dialog unsuccessful");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way
                        // to fix the settings, warn user

                        Snackbar
                                .make(coordinatorLayout, R.string.warn_no_gps_navigation, Snackbar.LENGTH_LONG)
                                .show();

                        break;
                }
            }
        });
    }


    /**
     * The client is used only for the settings check in checkAndStartNav, and these connection
     * callbacks take no action.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    /**
     * Gesture handling for the pager: taps toggle the sliding panel and quick upward flings expand
     * it. Every method returns false to the detector.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final int minSwipeDelta;
        private final int minSwipeVelocity;
        private final int maxSwipeVelocity;

        private TapGestureListener(Context context) {
            super();
            // The thresholds come from the device's ViewConfiguration, so they scale with screen
            // density.
            ViewConfiguration vc = ViewConfiguration.get(context);
            minSwipeDelta = vc.getScaledPagingTouchSlop();
            minSwipeVelocity = vc.getScaledMinimumFlingVelocity();
            maxSwipeVelocity = vc.getScaledMaximumFlingVelocity();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Only the collapsed and expanded states toggle; an anchored or hidden panel is left
            // as it is.
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            } else if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // If either event is null, the fling is ignored.
            if (e1 != null && e2 != null) {
                float deltaX = e2.getX() - e1.getX();
                float deltaY = e2.getY() - e1.getY();
                float velocityMagnitude = Math.abs(velocityY);
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY);

                // The move must be mostly vertical and longer than the paging slop, and the
                // vertical speed must lie strictly between the minimum and maximum fling velocity.
                // Screen y grows downward, so deltaY < 0 is an upward fling. For example, start y
                // 800 and end y 500 give deltaY -300 and expand the panel, while downward flings
                // do nothing.
                if (absDeltaX <= absDeltaY && absDeltaY > minSwipeDelta) { // moving up or down
                    if (velocityMagnitude > minSwipeVelocity && velocityMagnitude < maxSwipeVelocity) {
                        if (deltaY < 0) {
                            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            return false;
                        }
                    }
                }
            }

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    }

    /**
     * Reads the profile index that PrefUtils holds. That is the page last selected, the index
     * taken from a link, or 0 after onCreate's reset.
     */
    private void startNavigation() {

        // get current selected plan profile index
        final int index = PrefUtils.getPlanProfileIndex(this);

        // check whether user is currently navigating
        final NavigationServiceRunning message = EventBus.getDefault().getStickyEvent(NavigationServiceRunning.class);

        // Send event to Google Analytics
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_navigation))
                    .setAction(getString(R.string.ga_action_start))
                    .build());
        }

        // construct intent for the next activity
        final Intent intent = new Intent(this, NavigationActivity.class);
        intent.putExtra(NavigationActivity.RESPONSE_ID, responseId);
        // For example, the second page, index 1, launches plan id 2.
        intent.putExtra(NavigationActivity.PLAN_ID, (long) (index + 1)); //  index zero based to Plan Id one based

        if (message != null) {
            // navigation already running, ask user whether he wants to continue
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // When a session exists, both dialog buttons post a ReplacePlanMessage with this
            // response id and the one-based plan id. They differ only in the boolean flag, and
            // both then close this activity and open NavigationActivity.
            builder.setTitle(R.string.replace_plan_dialog_title);
            builder.setMessage(R.string.replace_plan_dialog_message);

            // continue using same plan
            builder.setPositiveButton(R.string.replace_plan_dialog_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventBus.getDefault().post(new ReplacePlanMessage(responseId, index + 1, true)); //  index zero based to Plan Id one based
                    // finish only marks this activity to close, so startActivity still works from
                    // this context and this screen does not stay on the back stack.
                    finish();
                    startActivity(intent);
                }
            });

            // use new plan
            builder.setNegativeButton(R.string.replace_plan_dialog_new, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventBus.getDefault().post(new ReplacePlanMessage(responseId, index + 1, false)); //  index zero based to Plan Id one based
                    finish();
                    startActivity(intent);
                }
            });

            // Nothing happens until a button is picked. Dismissing the dialog any other way posts
            // no message and keeps this activity open.
            builder.show();

        } else {
            // user is not navigating, start navigation with current plan
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.route_activity);
        // Binding must come before any view field is used below. It also attaches the fab's click
        // handler that calls checkAndStartNav.
        ButterKnife.bind(this);
        CycleplannerApp application = (CycleplannerApp) getApplication();
        mTracker = application.getDefaultTracker();

        // disabled in beginning
        fabStartNav.setEnabled(false);

        // The client connects asynchronously. checkAndStartNav passes it to the settings check,
        // and onDestroy disconnects it.
        mGoogleClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleClient.connect();

        // On recreation the fragment manager restores the existing fragment, so a second one must
        // not be added; the restored one takes the callbacks.
        RouteFragment routeFragment = (RouteFragment) getFragmentManager().findFragmentById(R.id.main_content);
        if (savedInstanceState == null) {
            routeFragment = new RouteFragment();

            getFragmentManager().beginTransaction()
                    .add(R.id.main_content, routeFragment)
                    .commit();
        }
        // If no restored fragment is found, routeFragment stays null. All three callbacks are then
        // null, and every use of them checks for null.
        mRouteChangedCallback = routeFragment;
        mRouteProfileCallback = routeFragment;
        mMapCenterCallback = routeFragment;

        adapter = new RouteInfoAdapter(this);
        mPager.setAdapter(adapter);

        // The pager gets a gesture detector driven by TapGestureListener, which opens and closes
        // the panel.
        mPager.setGestureDetector(
                new GestureDetectorCompat(this, new TapGestureListener(this)));

        slidingLayout.setEnableDragViewTouchEvents(true);
        // The pager is the panel's drag view. setTouchEnabled(false) turns off the panel's own
        // touch dragging, which leaves TapGestureListener to change the panel state.
        slidingLayout.setDragView(mPager);
        slidingLayout.setTouchEnabled(false);

        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Any movement of the panel hides the start button. It comes back with a fade-in
                // only once the panel is fully collapsed.
                if (slideOffset != 0.0f) {
                    fabStartNav.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPanelCollapsed(View panel) {
                fabStartNav.setVisibility(View.VISIBLE);
                fabStartNav.startAnimation(AnimationUtils.loadAnimation(RouteActivity.this, R.anim.fade_in));
            }

            @Override
            public void onPanelExpanded(View panel) {
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected " + position);
                // The selected page is saved as the plan profile index that startNavigation later
                // reads, and the fragment is told to show that profile.
                PrefUtils.setPlanProfileIndex(RouteActivity.this, position);
                if (mRouteProfileCallback != null) {
                    mRouteProfileCallback.onRouteProfileChanged(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // close RouteActivity by clicking on "you haven't selected plan yet" text
        hintNoPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // reset plan index
        PrefUtils.setPlanProfileIndex(this, 0);

        // do we need to show intro to navigation?
        if (!PrefUtils.isRouteHintDone(this)) {
            // The overlay stays until its OK button is tapped. The hint is then marked done and is
            // not shown on later launches.
            helpOverlay.setVisibility(View.VISIBLE);
            helpDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpOverlay.setVisibility(View.GONE);
                    PrefUtils.markRouteHintDone(RouteActivity.this);
                }
            });
        }

        // read the response id
        responseId = getIntent().getLongExtra(RESPONSE_ID_OPEN, 0L);
        // A missing extra reads as 0, so the link in the intent data is tried instead.
        if (responseId == 0L) {
            // it is possible to open activity using a link
            final String data = getIntent().getDataString();
            if (data != null) {
                // For example, "...responseId=123&planId=2" gives responseId 123 and profile index
                // 1. The digits end at the first non-digit character, and plan ids start at 1.
                Pattern pat = Pattern.compile("responseId=([0-9]+)");
                Pattern planPat = Pattern.compile("planId=([1-9][0-9]*)");

                Matcher mat = pat.matcher(data);
                Matcher profileMatcher = planPat.matcher(data);
                // A response id too large for a long leaves responseId at 0. If only the plan id
                // overflows, the parsed response id is kept and the index stays at 0.
                try {
                    if (mat.find()){
                        responseId = Long.parseLong(mat.group(1));
                        if (profileMatcher.find()) {
                            // The one-based plan id becomes a zero-based index, so planId=2 stores
                            // 1. The plan id is read only when a responseId matched.
                            PrefUtils.setPlanProfileIndex(this, (int) (Long.parseLong(profileMatcher.group(1)) - 1));
                        }
                    }
                } catch (NumberFormatException e) {
                    // A number too long to read is left out.
                }
            }
        }

        // initiate download of all new plans for given responseId
        if (responseId != null && responseId != 0L) {
            // No request is made when neither the extra nor a link gave a response id, which
            // leaves the pager empty and the start button disabled.
            PlannerService.requestPlans(this, responseId, String.valueOf(hashCode()));
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the connect call in onCreate.
        mGoogleClient.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            // Only the settings dialog's request code is handled. RESULT_OK calls startNavigation
            // directly, without checking the settings again.
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // User was asked to enable the settings, start
                        // navigation again.
                        startNavigation();
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        Snackbar
                                .make(coordinatorLayout, R.string.warn_no_gps_navigation, Snackbar.LENGTH_LONG)
                                .show();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel. It leaves the activity only when the panel is
        // not expanded.
        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * The three interfaces let the activity push data to RouteFragment, which onCreate assigns to
     * all of them: the selected profile index, the downloaded plans and a new map center.
     */
    public static interface RouteProfileCallback {

        public void onRouteProfileChanged(int profileIndex);
    }

    public static interface RouteChangedCallback {

        public void onRouteChanged(List<Plan> plans);
    }

    public static interface MapCenterCallback {

        public void onMapCenterChanged(double lat, double lon);
    }
}
