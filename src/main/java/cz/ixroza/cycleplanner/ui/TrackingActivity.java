/*
 * Runs the ride-tracking screen: it shows recorded length, duration and current speed, and hosts a
 * TrackingFragment that switches between map and navigation looks. Updates arrive on the default
 * EventBus, which calls the onEventMainThread methods on the main thread from the register in
 * onCreate until the unregister in onDestroy. Tracking ends either through the confirmed check
 * button or through cancel in the popup menu. Either way an analytics event is logged when a
 * tracker exists, and a FinishedMessage is posted: false for a finish, true for a cancel.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import cz.ixroza.cycleplanner.CycleplannerApp;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.messages.FinishedMessage;
import cz.ixroza.cycleplanner.messages.MovementMessage;
import cz.ixroza.cycleplanner.messages.RecordedMessage;
import cz.ixroza.cycleplanner.messages.StringResourceToastMessage;
import cz.ixroza.cycleplanner.utils.DirectionInstructionUtils;

import de.greenrobot.event.EventBus;

public class TrackingActivity extends AppCompatActivity {
    private static final String TAG = TrackingActivity.class.getSimpleName();
    @Bind(R.id.tracking_length)
    TextView trackingLength;
    @Bind(R.id.tracking_duration)
    TextView trackingDuration;
    @Bind(R.id.tracking_speed)
    TextView trackingSpeed;
    @Bind(R.id.tracking_menu)
    ImageButton trackingMenu;
    @Bind(R.id.drawer_layout)
    LinearLayout drawerLayout;
    /**
     * Shared analytics tracker from the application; events are sent only when it is not null.
     */
    private Tracker mTracker;
    private NavigationActivity.MapToggle mFragment;
    /**
     * Records which look the fragment has now. It is not saved, so after recreation the next press
     * always selects the navigation look.
     */
    private boolean isNav = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracking_activity);
        ButterKnife.bind(this);

        // Obtain the shared Tracker instance.
        CycleplannerApp application = (CycleplannerApp) getApplication();
        mTracker = application.getDefaultTracker();

        // Shows zero values until the first movement and record messages arrive.
        trackingSpeed.setText(DirectionInstructionUtils.getSpeedString(0f));
        trackingLength.setText(DirectionInstructionUtils.getBoldLengthString(0));
        trackingDuration.setText(DirectionInstructionUtils.getBoldDurationString(0));

        // Registered only after binding, since every handler writes to a bound view.
        EventBus.getDefault().register(this);

        // After recreation the fragment manager has restored the fragment, which is taken again.
        if (savedInstanceState == null) {
            mFragment = new TrackingFragment();
            getFragmentManager().beginTransaction().add(R.id.main_content, (Fragment) mFragment).commit();
        } else {
            mFragment = (TrackingFragment) getFragmentManager().findFragmentById(R.id.main_content);
        }

    }

    @Override
    protected void onDestroy() {
        // Balances the register in onCreate, so the bus stops delivering to this activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick(R.id.fab_check)
    public void finishTracking() {
        // Nothing is posted unless the user confirms; the negative button just closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.tracking_finish_confirm))
                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mTracker != null) {
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(getString(R.string.ga_category_tracking))
                                    .setAction(getString(R.string.ga_action_finish))
                                    .setLabel(getString(R.string.ga_label_manual))
                                    .build());
                        }
                        EventBus.getDefault().post(new FinishedMessage(false));
                    }
                }).setNegativeButton(android.R.string.no, null).show();
    }

    @OnClick(R.id.fab_map)
    public void toggleMap() {
        if (mFragment != null) {
            // Each press flips between setMapLook and setNavLook. Nothing happens while mFragment
            // is null.
            if (isNav) {
                mFragment.setMapLook();
                isNav = false;
            } else {
                mFragment.setNavLook();
                isNav = true;
            }
        }
    }

    public void onEventMainThread(final StringResourceToastMessage event) {
        // Shows the message's string resource in a long snackbar on the root layout.
        Snackbar.make(drawerLayout, event.resourceId, Snackbar.LENGTH_LONG).show();
    }

    public void onEventMainThread(MovementMessage message) {
        trackingSpeed.setText(DirectionInstructionUtils.getSpeedString(message.getLocation().getSpeed()));
    }

    public void onEventMainThread(RecordedMessage message) {
        Log.d(TAG, "received Recorded message" + message.toString());
        // Duration is divided by 1000 before formatting, and distance is truncated to an int:
        // 125400 becomes 125, and 1234.9 becomes 1234.
        trackingDuration.setText(DirectionInstructionUtils.getBoldDurationString(message.record.getDuration() / 1000));
        trackingLength.setText(DirectionInstructionUtils.getBoldLengthString((int) message.record.getDistance()));
    }

    @OnClick(R.id.tracking_menu)
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(this, trackingMenu);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.tracking_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the cancel item is handled, yet every item is reported as consumed by
                // returning true.
                switch (item.getItemId()) {
                    case R.id.row_tracking_cancel:
                        if (mTracker != null) {
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(getString(R.string.ga_category_tracking))
                                    .setAction(getString(R.string.ga_action_finish))
                                    .setLabel(getString(R.string.ga_label_cancel))
                                    .build());
                        }
                        EventBus.getDefault().post(new FinishedMessage(true));
                        break;
                }

                return true;
            }
        });

        popup.show();
    }
}
