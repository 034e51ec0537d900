/*
 * Records a ride as a started (not bound) Android service and, when it is given a plan, navigates
 * along it. onStartCommand reads the mode and IDs from the intent, builds a RecordedRoute and a
 * NavigationUser, connects a GoogleApiClient and goes foreground. Once the client connects,
 * updateListener routes fused GPS fixes through a GACLocationListener to whichever NavigationUser
 * is current. Plan downloads, replans, waypoints, plan swaps, instructions and finish requests all
 * arrive as EventBus events and change the shared record, mUser, specialSteps, planId and
 * responseId. A sticky NavigationServiceRunning event tells other components that the service runs
 * and which activity to open, and it is removed when the service finishes, cancels or is
 * destroyed.
 */
package cz.ixroza.cycleplanner.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.api.backend.Plan;
import cz.ixroza.cycleplanner.api.backend.PlanStep;
import cz.ixroza.cycleplanner.dbtasks.SaveRecordTask;
import cz.ixroza.cycleplanner.location.tools.Manoeuvre;
import cz.ixroza.cycleplanner.location.tools.NavigationServiceRestartError;
import cz.ixroza.cycleplanner.messages.DownloadMessage;
import cz.ixroza.cycleplanner.messages.FinishedMessage;
import cz.ixroza.cycleplanner.messages.InstructionMessage;
import cz.ixroza.cycleplanner.messages.NavigationServiceRunning;
import cz.ixroza.cycleplanner.messages.RedeliverMessage;
import cz.ixroza.cycleplanner.messages.ReplacePlanMessage;
import cz.ixroza.cycleplanner.messages.ReplanRequestMessage;
import cz.ixroza.cycleplanner.messages.StringResourceToastMessage;
import cz.ixroza.cycleplanner.messages.WaypointMessage;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.pojos.RecordedRoute;
import cz.ixroza.cycleplanner.pojos.RequestPlaces;
import cz.ixroza.cycleplanner.pojos.SpecialSteps;
import cz.ixroza.cycleplanner.routing.PlannerService;
import cz.ixroza.cycleplanner.ui.NavigationActivity;
import cz.ixroza.cycleplanner.ui.TrackingActivity;
import cz.ixroza.cycleplanner.utils.GoogleServicesUtils;
import cz.ixroza.cycleplanner.utils.PlanUtils;
import cz.ixroza.cycleplanner.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.acra.ACRA;

public class NavigationService extends Service implements  GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, PlannerService.PlannedCallback {

    private static final String TAG = "NavigationService";
    private static final int FOREGROUND_ID = 42;
    /**
     * Values for type, which starts as TRACKING and becomes NAVIGATION once a plan is present;
     * type is published in NavigationServiceRunning.
     */
    public static final int TRACKING = 1;
    public static final int NAVIGATION = 2;

    /**
     * Intent extra keys, written by buildServiceIntent and read in onStartCommand.
     */
    public static final String PLAN_ID = "cz.ixroza.cycleplanner.NavigationService.PLAN_ID";
    public static final String RESPONSE_ID = "cz.ixroza.cycleplanner.NavigationService.RESPONSE_ID";
    public static final String WITH_PLAN = "cz.ixroza.cycleplanner.NavigationService.WITH_PLAN";

    /**
     * Chooses NavigationActivity or TrackingActivity in buildWindowIntent, and tells
     * onEvent(ReplacePlanMessage) whether the service must switch from tracking to navigation.
     */
    private boolean hasPlan = false;
    private int type = TRACKING;
    private Long responseId;
    private Long planId;
    /**
     * Guards onStartCommand so repeated start intents do not rebuild state; finalizeRoute and
     * cancelRoute reset it.
     */
    private boolean running = false;
    private RecordedRoute record;
    /**
     * The plan is stored on the record only for the first matching download after a record starts,
     * so later replans leave the record's original plan in place; it is set true again whenever a
     * new record starts.
     */
    private boolean firstRun = true;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Destination and remaining waypoints of the current plan, filled from a DownloadMessage;
     * reached waypoints are removed so a replan does not route through them again.
     */
    private SpecialSteps specialSteps = null;

    /**
     * Receives every fix; each time it is replaced, updateListener must run, because a
     * GACLocationListener is built around the user passed in at construction.
     */
    private LocationUser mUser;
    private LocationListener mLocationListener;

    /**
     * Builds the start intent for navigation mode; a tracking start omits WITH_PLAN, so it reads
     * as false.
     */
    public static Intent buildServiceIntent(Context context, long responseId, long planId) {
        Intent i = new Intent(context, NavigationService.class);
        i.putExtra(WITH_PLAN, true);
        i.putExtra(RESPONSE_ID, responseId);
        i.putExtra(NavigationService.PLAN_ID, planId);
        return i;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here and unregistering in onDestroy keeps the onEvent handlers active for
        // the whole life of the service.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            // A null intent carries no mode or IDs, so the service reports the case silently and
            // stops instead of running without them.
            if (intent == null) {
                ACRA.getErrorReporter().handleSilentException(new NavigationServiceRestartError("Navigation Service null intent"));
                stopSelf();
                return START_NOT_STICKY;
            }
            hasPlan = intent.getBooleanExtra(WITH_PLAN, false);
            // Missing IDs read as 0; in tracking mode both are replaced by null below.
            responseId = intent.getLongExtra(RESPONSE_ID, 0);
            planId = intent.getLongExtra(NavigationService.PLAN_ID, 0);

            // The redelivery flag marks a restart in which the system resent this intent after
            // killing the service; it is reported, then handled like a fresh start.
            if ((flags & START_FLAG_REDELIVERY) == START_FLAG_REDELIVERY) {
                ACRA.getErrorReporter().handleSilentException(new NavigationServiceRestartError("Navigation Service Restarted"));
            }
            if (hasPlan) {
                type = NAVIGATION;
                // The hashCode string identifies this instance's requests, and onEventMainThread
                // accepts only DownloadMessages that carry it.
                PlannerService.requestPlans(this, responseId, String.valueOf(hashCode()));
            } else {
                responseId = null;
                planId = null;
            }
            // The record and a plan-less user exist before any plan arrives, so fixes are recorded
            // from the first location on.
            record = new RecordedRoute(null, responseId);
            mUser = new NavigationUser(this, record, null);
            // connect() only starts the connection; location updates are requested from
            // onConnected through updateListener.
            mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
            // Posted sticky so an activity that registers later still gets the current mode and
            // IDs.
            EventBus.getDefault().postSticky(new NavigationServiceRunning(buildWindowIntent(), type, responseId, planId));
            startForeground(FOREGROUND_ID, buildForegroundNotification());
        } else {
            Log.d(TAG, "Additional start without restart");
        }
        // If the process is killed, the system restarts the service and resends the last intent,
        // which leads to the redelivery branch above.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "Client connected");
        updateListener();
    }

    /**
     * Removes the old listener when the client is connected, wraps the current mUser in a new
     * GACLocationListener and requests GPS updates. If the client is not yet connected, no request
     * is made here; onConnected calls this method again later.
     */
    private void updateListener() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()
                && mLocationListener != null) {
            Log.d(TAG, "removing listener");
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,
                    mLocationListener);
        }
        mLocationListener = new GACLocationListener(mUser, 50, 30);
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    GoogleServicesUtils.createGPSLocationRequest(), mLocationListener);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Google Play Services suspended");
    }

    /**
     * When the event asks for a replan, builds RequestPlaces from the current fix, the plan's
     * destination and the waypoints not yet reached. The answer comes back as a DownloadMessage
     * tagged with this instance's hashCode.
     */
    public void onEvent(ReplanRequestMessage event) {
        if (event.doReplan()) {
            Place newOrigin = new Place();
            newOrigin.setLongitude(event.location.getLongitude());
            newOrigin.setLatitude(event.location.getLatitude());

            Place destination = new Place();

            destination.setLongitude(specialSteps.getDestination().getCoordinate().getLon());
            destination.setLatitude(specialSteps.getDestination().getCoordinate().getLat());

            List<Place> waypoints = new ArrayList<>();
            for (PlanStep waypoint : specialSteps.getWaypoints()) {
                Place waypointPlace = new Place();
                waypointPlace.setLongitude(waypoint.getCoordinate().getLon());
                waypointPlace.setLatitude(waypoint.getCoordinate().getLat());

                waypoints.add(waypointPlace);
            }

            Log.d(TAG, "requesting plan with hash: " + String.valueOf(hashCode()));

            RequestPlaces requestPlaces = new RequestPlaces(newOrigin, destination, waypoints);
            PlannerService.requestPlans(this, requestPlaces, PrefUtils.getSpeedPrefs(this), String.valueOf(hashCode()));
        }
    }

    /**
     * Drops every waypoint within 18 m of the user's fix or of the event's plan step. For example,
     * a waypoint 12 m from the fix is removed, while one 25 m away stays unless the plan step lies
     * within 18 m of it.
     */
    public void onEvent(WaypointMessage event) {
        // remove through the iterator so the list can be modified while iterating
        Iterator<PlanStep> iterator = specialSteps.getWaypoints().iterator();
        while (iterator.hasNext()) {
            PlanStep waypoint = iterator.next();
            if (event.userLocation != null && event.userLocation.distanceTo(waypoint.getCoordinate().asLocation()) <= 18) {
                iterator.remove();
            } else if (event.planStep != null && event.planStep.getCoordinate().asLocation().distanceTo(waypoint.getCoordinate().asLocation()) <= 18) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onEventMainThread(DownloadMessage event) {
        Log.d(TAG, String.valueOf(hashCode()) + " received: " + event.toString());
        if (String.valueOf(hashCode()).equals(event.planIdentifier)) {
            if (event.isSuccessful()) {
                // In tracking mode planId is null, so downloaded plans are not installed.
                if (event.hasPlans() && planId != null) {
                    for (Plan iteratedPlan : event.plans.getPlans()) {
                        if (planId.equals(iteratedPlan.getPlanId())) {
                            specialSteps = PlanUtils.getSpecialSteps(iteratedPlan);
                            if (firstRun) {
                                record.setPlan(iteratedPlan);
                                firstRun = false;
                            }
                            // A new user rebuilds the navigation data for this plan, and
                            // updateListener then moves fix delivery over to it.
                            mUser = new NavigationUser(this, record, iteratedPlan);
                            updateListener();
                            // Takes the responseId of the response that was actually received, so
                            // the sticky status refers to the latest download.
                            responseId = event.plans.getResponseId();
                            EventBus.getDefault().postSticky(new NavigationServiceRunning(buildWindowIntent(), type, responseId, planId));
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            // Notifying with FOREGROUND_ID replaces the ongoing foreground
                            // notification instead of adding a second one.
                            notificationManager.notify(FOREGROUND_ID, buildForegroundNotification());
                        }
                    }
                } else if (event.responseId != null) {
                    PlannerService.requestPlans(this, event.responseId, String.valueOf(hashCode()));
                }
            } else if (event.hasError()) {
                EventBus.getDefault().post(new StringResourceToastMessage(event.errorMessage));
            } else if (!event.isFinished()) {
                EventBus.getDefault().post(new StringResourceToastMessage(R.string.toast_replan_start));
            }
        }
    }

    /**
     * Switches to another plan. A tracking-only service becomes a navigation service with a new
     * record, which keeps the fixes tracked so far if the record is continued. If the record is
     * not continued, the current one is saved and a new one starts, taking the fixes from now on
     * and the plan that arrives next. The new plan reaches mUser through the DownloadMessage that
     * follows.
     */
    public void onEvent(ReplacePlanMessage event) {
        planId = event.planId;
        responseId = event.responseId;
        if (!hasPlan) {
            type = NAVIGATION;
            hasPlan = true;
            if (event.continueRecord()) {
                RecordedRoute tracked = record;
                record = new RecordedRoute(null, responseId);
                // Copies the fixes tracked so far into a record tied to the new responseId.
                for (Location location : tracked.getLocations()) {
                    record.recordLocation(location);
                }
                mUser = new NavigationUser(this, record, null);
                updateListener();
            }
        }
        // Runs both for a service that already had a plan and for one that has just switched to
        // navigation without continuing its record.
        if (!event.continueRecord()) {
            RecordedRoute oldRecord = record;
            new SaveRecordTask(this, oldRecord, FinishedMessage.generateId()).execute(1);
            record = new RecordedRoute(null, responseId);
            // Reset so the next matching download sets the plan on the new record.
            firstRun = true;
            mUser = new NavigationUser(this, record, null);
            updateListener();
        }
        // Fetches by responseId; the plan with the matching planId is picked out when the
        // DownloadMessage arrives.
        PlannerService.requestPlans(this, responseId, String.valueOf(hashCode()));
    }

    public void onEvent(InstructionMessage event) {
        // Only left and right turns make the notification play a sound; other manoeuvres refresh
        // it silently.
        boolean alert = EnumSet.of(Manoeuvre.TURN_LEFT, Manoeuvre.TURN_RIGHT).contains(event.getManoeuvreType());
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(FOREGROUND_ID, buildForegroundNotification(alert));
    }

    public void onEvent(RedeliverMessage event) {
        if (mUser != null) {
            // Makes the current user post its last recorded fix again.
            mUser.triggerLastUse();

        }
    }

    public void onEvent(FinishedMessage event) {
        if (!event.isCancelled()) {
            // A non-cancelled finish saves the record; a cancelled one stops without saving.
            finalizeRoute(event.getOpId());
        } else {
            cancelRoute();
        }
    }

    private void finalizeRoute(long opId) {
        // An empty record is not saved and a toast is shown instead; the service stops in both
        // cases.
        if (!record.getLocations().isEmpty()) {
            new SaveRecordTask(this, record, opId).execute();
        } else {
            EventBus.getDefault().post(new StringResourceToastMessage(R.string.nothing_to_record));
        }
        Log.d(TAG, "finalize");
        // Cleared so that a later start command initializes the service again.
        running = false;
        EventBus.getDefault().removeStickyEvent(NavigationServiceRunning.class);
        stopSelf();
    }

    private void cancelRoute() {
        Log.d(TAG, "cancel");
        running = false;
        EventBus.getDefault().removeStickyEvent(NavigationServiceRunning.class);
        stopSelf();
    }
    
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if (mGoogleApiClient != null) {
            // Updates are removed only while the client is connected, and the client is
            // disconnected either way. The sticky status is removed again here in case the system
            // stops the service.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
            }
            mGoogleApiClient.disconnect();
        }
        EventBus.getDefault().removeStickyEvent(NavigationServiceRunning.class);
        EventBus.getDefault().unregister(this);
        stopForeground(true);
    }

    private Intent buildWindowIntent() {
        Intent intent = new Intent(this, hasPlan ? NavigationActivity.class : TrackingActivity.class);
        // These flags bring an existing instance of the activity to the front instead of stacking
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private Notification buildForegroundNotification() {
        return buildForegroundNotification(false);
    }

    private Notification buildForegroundNotification(boolean alert) {
        // A tap opens the activity that hasPlan selects at the time the notification is built.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, buildWindowIntent(), 0);

        NotificationCompat.Builder b = new NotificationCompat.Builder(this);
        // Ongoing, so the user cannot swipe the notification away while the service runs.
        b.setOngoing(true);
        b.setContentTitle(getString(R.string.notification_title))
                .setContentText(getString(R.string.notification_content))
                .setSmallIcon(R.drawable.ic_bike_white_24dp)
                .setTicker(getString(R.string.notification_ticker))
                .setContentIntent(pIntent);
        if (alert) {
            // Uses the system default notification sound.
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            b.setSound(soundUri);
        }
        return b.build();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "Problem with Google Play Services");
    }

    /**
     * A marker annotation with no members that, with SOURCE retention, stays out of compiled
     * classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackingServiceType {
    }
    
    
}
