/*
 * Runs the cycling navigation screen: a NavigationFragment fills the main content and a sliding
 * panel shows the instruction list with distance, duration and speed. onCreate attaches or
 * reattaches the fragment as both map toggle and plan receiver, starts NavigationService when no
 * running-service event is stored and the intent carries both ids, then registers on the EventBus
 * for sticky delivery. A NavigationServiceRunning event with new ids requests the plans through
 * PlannerService, tagged with this instance's hash code. The matching DownloadMessage picks the
 * chosen plan, refreshes the panel and passes the plan to the fragment. Movement and instruction
 * messages then keep the speed, duration and distance text current.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melnykov.fab.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import cz.ixroza.cycleplanner.CycleplannerApp;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.api.backend.Plan;
import cz.ixroza.cycleplanner.location.Instruction;
import cz.ixroza.cycleplanner.location.InstructionTools;
import cz.ixroza.cycleplanner.location.NavigationService;
import cz.ixroza.cycleplanner.messages.DownloadMessage;
import cz.ixroza.cycleplanner.messages.FinishedMessage;
import cz.ixroza.cycleplanner.messages.InstructionMessage;
import cz.ixroza.cycleplanner.messages.MovementMessage;
import cz.ixroza.cycleplanner.messages.NavigationServiceRunning;
import cz.ixroza.cycleplanner.messages.StringResourceToastMessage;
import cz.ixroza.cycleplanner.routing.PlannerService;
import cz.ixroza.cycleplanner.ui.adapters.InstructionAdapter;
import cz.ixroza.cycleplanner.utils.DirectionInstructionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NavigationActivity extends AppCompatActivity implements PlannerService.PlannedCallback {
    private static final String TAG = NavigationActivity.class.getSimpleName();

    /**
     * Intent extra keys; the service is started from onCreate only when both are present.
     */
    public static final String RESPONSE_ID = "cz.ixroza.cycleplanner.ui.RESPONSE_ID";
    public static final String PLAN_ID = "cz.ixroza.cycleplanner.ui.PLAN_ID";

    /**
     * Receives the plan picked from a download together with its 1-based plan id.
     */
    public interface PlanChangedCallback {
        public void onPlanChanged(Plan plan, long id);
    }

    /**
     * The fragment in main_content; set in both onCreate branches, and used by toggleMap without a
     * null check.
     */
    private MapToggle mToggle;
    private PlanChangedCallback mPlanChangedCallback;

    @Bind(R.id.navigation_distance)
    TextView navigationDistance;
    @Bind(R.id.navigation_duration)
    TextView navigationDuration;
    @Bind(R.id.navigation_speed)
    TextView navigationSpeed;
    @Bind(R.id.navigation_menu)
    ImageButton navigationMenu;
    @Bind(R.id.fab)
    FloatingActionButton fab;
    @Bind(R.id.sliding_layout)
    SlidingUpPanelLayout slidingLayout;
    @Bind(R.id.instruction_view)
    RecyclerView instructionView;
    @Bind(R.id.navigation_info)
    LinearLayout navigationInfo;

    private List<Instruction> mInstructions;
    private RecyclerView.Adapter mAdapter;

    /**
     * True while the map is in navigation look; the fab flips it in step with the fragment calls.
     */
    private boolean isNav = true;

    private Tracker mTracker;
    /**
     * Ids of the plan currently shown, null until the first NavigationServiceRunning event;
     * compared against later events to detect a switch to another plan.
     */
    private Long responseId = null;
    private Long planId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_activity);
        ButterKnife.bind(this);

        // Obtain the shared Tracker instance.
        CycleplannerApp applicaton = (CycleplannerApp) getApplication();
        mTracker = applicaton.getDefaultTracker();

        // A null bundle means a fresh start. Otherwise the framework has already restored the
        // fragment, and adding another would stack a duplicate in main_content.
        if (savedInstanceState == null) {
            NavigationFragment fragment = new NavigationFragment();
            mToggle = fragment;
            mPlanChangedCallback = fragment;
            getFragmentManager().beginTransaction().add(R.id.main_content, fragment).commit();
        } else {
            // the fragment is restored by the framework, reconnect to it
            NavigationFragment fragment = (NavigationFragment) getFragmentManager().findFragmentById(R.id.main_content);
            mToggle = fragment;
            mPlanChangedCallback = fragment;
        }

        // This list instance is shared with the adapter. onPlanChanged mutates it in place and
        // notifies the adapter; assigning a new list would leave the adapter showing the old one.
        mInstructions = new ArrayList<>();

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        instructionView.setLayoutManager(mLayoutManager);

        mAdapter = new InstructionAdapter(mInstructions);
        instructionView.setAdapter(mAdapter);

        final GestureDetectorCompat tapGestureDetector = new GestureDetectorCompat(this, new TapGestureListener(this));
        // Returning false lets the touch continue to the sliding layout, which uses navigationInfo
        // as its drag handle. The gesture detector only observes taps and flings.
        navigationInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapGestureDetector.onTouchEvent(event);
                return false;
            }
        });

        slidingLayout.setEnableDragViewTouchEvents(true);
        slidingLayout.setDragView(navigationInfo);
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float slideOffset) {
                // Any movement of the panel hides the fab. It reappears, with a fade-in, only once
                // the panel is fully collapsed again.
                if (slideOffset != 0) {
                    fab.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPanelCollapsed(View view) {
                fab.setVisibility(View.VISIBLE);
                fab.startAnimation(AnimationUtils.loadAnimation(NavigationActivity.this, R.anim.fade_in));
            }

            @Override
            public void onPanelExpanded(View view) {

            }

            @Override
            public void onPanelAnchored(View view) {

            }

            @Override
            public void onPanelHidden(View view) {

            }
        });

        // The sticky event stays stored while the service runs, so its absence means no navigation
        // is active yet.
        NavigationServiceRunning navigationServiceRunning = EventBus.getDefault().getStickyEvent(NavigationServiceRunning.class);
        // navigation service is not running, start it if params in intent are ok
        if (navigationServiceRunning == null && getIntent().hasExtra(RESPONSE_ID) && getIntent().hasExtra(PLAN_ID)) {
            long respId = getIntent().getLongExtra(RESPONSE_ID, 0L);
            long plnId = getIntent().getLongExtra(PLAN_ID, 1L);
            Log.d(TAG, "planId: " + plnId);

            startService(NavigationService.buildServiceIntent(this, respId, plnId));
        }

        // Sticky registration immediately delivers any stored NavigationServiceRunning event to
        // onEventMainThread, so reopening the screen on a running service still loads its plan.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onEventMainThread(NavigationServiceRunning navigationServiceRunning) {
        if (navigationServiceRunning != null && navigationServiceRunning.responseId != null && navigationServiceRunning.planId != null) {
            Log.d(TAG, "message ok");
            // Runs only when the ids differ from the ones already loaded. For example, a first
            // event with response 5, plan 2 meets null fields and requests plans; a repeat
            // delivery with 5 and 2 is ignored.
            if (!(navigationServiceRunning.responseId.equals(responseId) && navigationServiceRunning.planId.equals(planId))) {
                Log.d(TAG, "want navigate on new plan");

                responseId = navigationServiceRunning.responseId;
                planId = navigationServiceRunning.planId;

                // The hash-code string tags the request so the DownloadMessage handler can
                // recognise replies meant for this activity instance.
                PlannerService.requestPlans(this, responseId, String.valueOf(this.hashCode()));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the activity is destroyed stops events from reaching its views
        // afterwards.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Swipe thresholds come from ViewConfiguration, so they scale with screen density.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final int minSwipeDelta;
        private final int minSwipeVelocity;
        private final int maxSwipeVelocity;

        private TapGestureListener(Context context) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            minSwipeDelta = configuration.getScaledPagingTouchSlop();
            minSwipeVelocity = configuration.getScaledMinimumFlingVelocity();
            maxSwipeVelocity = configuration.getScaledMaximumFlingVelocity();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap toggles only between collapsed and expanded. Anchored, hidden or mid-drag
            // states are left as they are, and returning false does not consume the tap.
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            } else if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 != null && e2 != null) {
                float deltaX = e2.getX() - e1.getX();
                float deltaY = e2.getY() - e1.getY();
                final float absVelocityY = Math.abs(velocityY);
                final float absDeltaX = Math.abs(deltaX);
                final float absDeltaY = Math.abs(deltaY);
                // note: in android, up velocity is negative (up is towards zero)
                if (absDeltaX <= absDeltaY
                        && absDeltaY > minSwipeDelta
                        && absVelocityY > minSwipeVelocity
                        && absVelocityY < maxSwipeVelocity) {
                    if (deltaY < 0) {
                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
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
     * Handling back button behaviour
     */
    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel; only from any other state does it leave the
        // screen.
        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Toggles map between nav and look mode
     */
    @OnClick(R.id.fab)
    public void toggleMap() {
        // Each tap alternates the fragment between map look and nav look, starting from nav since
        // isNav begins true.
        if (isNav) {
            mToggle.setMapLook();
            isNav = false;
        } else {
            mToggle.setNavLook();
            isNav = true;
        }
    }

    @Override
    public void onEventMainThread(DownloadMessage message) {
        // Ignores replies tagged for another instance, failed downloads and empty results.
        if (message.planIdentifier == null || !message.planIdentifier.equals(String.valueOf(this.hashCode())) || !message.isSuccessful() || !message.hasPlans())
            return;

        // verify that downloaded plan is from our response
        if (message.plans.getResponseId().equals(responseId)) {
            if (planId != null) {
                // planId is 1-based, so plan 1 reads index 0; the list must hold at least planId
                // plans.
                Plan plan = message.plans.getPlans().get((int)(planId - 1));

                // The panel is refreshed before the fragment is told, so both show the same plan.
                onPlanChanged(plan);
                if (mPlanChangedCallback != null) {
                    mPlanChangedCallback.onPlanChanged(plan, planId);
                }
            }
        }
    }

    public void onEventMainThread(StringResourceToastMessage message) {
        Snackbar.make(navigationInfo, message.resourceId, Snackbar.LENGTH_LONG).show();
    }

    public void onPlanChanged(Plan newPlan) {
        // The instruction list is replaced wholesale for the new plan's steps.
        mInstructions.clear();
        mInstructions.addAll(InstructionTools.createInstructions(newPlan.getSteps()));
        mAdapter.notifyDataSetChanged();

        // Speed shows 0 until the first MovementMessage arrives. Duration and length show the plan
        // totals until an InstructionMessage overwrites them.
        navigationSpeed.setText(DirectionInstructionUtils.getSpeedString(0f));
        navigationDuration.setText(DirectionInstructionUtils.getBoldDurationString(newPlan.getDuration()));
        navigationDistance.setText(DirectionInstructionUtils.getBoldLengthString(newPlan.getLength()));
    }


    public void onEventMainThread(MovementMessage message) {
        // Speed comes straight from the reported location on every movement update.
        navigationSpeed.setText(DirectionInstructionUtils.getSpeedString(message.getLocation().getSpeed()));
    }

    public void onEventMainThread(InstructionMessage message) {
        Log.d(TAG, "received Instruction message" + message.toString());
        navigationDuration.setText(DirectionInstructionUtils.getBoldDurationString(message.getDuration()));
        // The distance is cast to int, dropping any fraction: 1234.9 shows as 1234.
        navigationDistance.setText(DirectionInstructionUtils.getBoldLengthString((int) message.getDistance()));
    }

    @OnClick(R.id.navigation_menu)
    public void onClick(View v) {
        // Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(NavigationActivity.this, navigationMenu);
        // Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.navigation_menu, popup.getMenu());

        // registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Manual finish ends navigation at once with FinishedMessage(false), after
                    // logging an analytics event when a tracker exists.
                    case R.id.row_navigation_finished: {
                        if (mTracker != null)
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(getString(R.string.ga_category_navigation))
                                    .setAction(getString(R.string.ga_action_finish))
                                    .setLabel(getString(R.string.ga_label_manual))
                                    .build());
                        EventBus.getDefault().post(new FinishedMessage(false));
                        break;
                    }
                    case R.id.row_navigation_cancel: {
                        // Cancelling needs confirmation: only the yes button logs the cancel event
                        // and posts FinishedMessage(true), while no just dismisses the dialog.
                        new AlertDialog.Builder(NavigationActivity.this)
                                .setMessage(getString(R.string.tracking_cancel_confirm))
                                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (mTracker != null)
                                            mTracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory(getString(R.string.ga_category_navigation))
                                                    .setAction(getString(R.string.ga_action_finish))
                                                    .setLabel(getString(R.string.ga_label_cancel))
                                                    .build());
                                        EventBus.getDefault().post(new FinishedMessage(true));
                                    }
                                }).setNegativeButton(android.R.string.no, null).show();
                        break;
                    }

                }
                // Every item click is reported as handled, including ids not matched above.
                return true;
            }
        });

        popup.show(); //showing popup menu

    }

    /**
     * Implemented by the fragment in main_content and driven by the fab through toggleMap.
     */
    public interface MapToggle {
        public void setMapLook();

        public void setNavLook();
    }
}
