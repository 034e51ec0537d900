/*
 * Runs the route planning screen: the user fills origin, destination and up to three waypoint
 * PlaceViews through chooser or map activities, and the search button sends them to
 * PlannerService. Places are kept in maps keyed by slot id (1 origin, 2 destination, 3 to 5
 * waypoints), and those ids are also the request codes for startActivityForResult, so
 * onActivityResult can send each result back to its slot. A place without a street is reverse
 * geocoded in the background, and the reply comes back as an EventBus ReverseGeocodeMessage that
 * is matched to its slot by a code stored in placeIds. Plan progress arrives as DownloadMessage
 * events, filtered by this fragment's hashCode. A GoogleApiClient built in onActivityCreated is
 * used for location settings checks, and for the current position when the origin is empty.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import cz.ixroza.cycleplanner.CycleplannerApp;
import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.dbtasks.Cities;
import cz.ixroza.cycleplanner.dbtasks.SaveSearchHistoryTask;
import cz.ixroza.cycleplanner.dbtasks.UpdatePlaceAccessedTask;
import cz.ixroza.cycleplanner.dbtasks.UpdateSearchHistoryTask;
import cz.ixroza.cycleplanner.geocoding.PeliasWrapper;
import cz.ixroza.cycleplanner.location.GACLocationListener;
import cz.ixroza.cycleplanner.location.LocationUser;
import cz.ixroza.cycleplanner.location.NavigationService;
import cz.ixroza.cycleplanner.messages.DownloadMessage;
import cz.ixroza.cycleplanner.messages.NavigationServiceRunning;
import cz.ixroza.cycleplanner.messages.ReverseGeocodeMessage;
import cz.ixroza.cycleplanner.messages.StringResourceToastMessage;
import cz.ixroza.cycleplanner.pojos.City;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.pojos.RequestPlaces;
import cz.ixroza.cycleplanner.routing.PlannerService;
import cz.ixroza.cycleplanner.utils.GoogleServicesUtils;
import cz.ixroza.cycleplanner.utils.NetworkHelper;
import cz.ixroza.cycleplanner.utils.PrefUtils;
import cz.ixroza.cycleplanner.views.PlaceView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.acra.ACRA;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlannerFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, PlannerService.PlannedCallback {

    /**
     * Slot keys for the places, placeViews and placeIds maps, and also the request codes for the
     * chooser and map activities of those two slots.
     */
    public static final int ORIGIN_ID = 1;
    public static final int DESTINATION_ID = 2;
    /**
     * Passed through checkLocation to decide whether tracking or route planning follows a
     * successful settings check; the same value is used as the request code for the settings
     * resolution dialog.
     */
    public static final int REQUEST_CHECK_SETTINGS_TRACKING = 101;
    public static final int REQUEST_CHECK_SETTINGS_START_NAV = 102;

    @Bind(R.id.add_waypoint) Button btnAddWaypoint;
    @Bind(R.id.content_layout) LinearLayout contentLayout;
    @Bind(R.id.waypoint_layout) LinearLayout waypointLayout;
    @Bind(R.id.origin_view) PlaceView originView;
    @Bind(R.id.destination_view) PlaceView destinationView;
    @Bind(R.id.search_button) Button searchButton;
    @Bind(R.id.record_button) Button recordButton;
    @Bind(R.id.bicycle_stand_button) ImageButton bicycleStandButton;
    @Bind(R.id.infoNewAppText) TextView infoNewAppText;

    private Tracker mTracker;

    //Services
    private GoogleApiClient mGoogleApiClient;
    /**
     * Kept in a field so the updates it receives can be removed after the first accepted fix or
     * when the location dialog is cancelled.
     */
    private LocationListener mOriginLocationListener;

    /**
     * Shown while a plan download is in progress; it is created again on each start event and
     * dismissed when the download finishes.
     */
    private ProgressDialog downloadDialog;
    private ProgressDialog locationDialog;

    /**
     * Maps a slot id to the chosen Place; a missing key or a null value means the slot is empty.
     * startNavigation copies this map, and checkSearchButton reads the destination from it.
     */
    private Map<Integer, Place> places = new HashMap<>();
    /**
     * Maps a slot id to the view that shows it. Origin and destination are entered by setUpPlace,
     * so the size is 2 plus the number of waypoints, and setUpAddPlace uses it as the limit.
     */
    private Map<Integer, PlaceView> placeViews = new HashMap<>();
    /**
     * Maps a slot id to the latest code from Place.generateId. A reverse geocoding reply carries
     * the code of its request, so a reply meant for a place that has since been replaced in its
     * slot finds no match and is ignored.
     */
    private Map<Integer, Long> placeIds = new HashMap<>();

    /**
     * Last waypoint id handed out; it is pre-incremented, so the first waypoint gets id 3.
     */
    private int waypointStartPosition = 2;

    private static final String TAG = PlannerFragment.class.getSimpleName();

    /**
     * Request code for the stand map, chosen outside the slot range 1 to 5 so onActivityResult can
     * tell it apart.
     */
    public static final int BICYCLE_STAND_REQUEST = 99;

    public static PlannerFragment newInstance() {
        return new PlannerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before setUpPlace runs, because setUpPlace and setUpAddPlace attach
        // listeners to the bound fields.
        View rootView = inflater.inflate(R.layout.planner_fragment, container, false);
        ButterKnife.bind(this, rootView);

        // The places map outlives a rebuilt view, so setUpPlace also writes any origin or
        // destination that was already chosen back into the new view.
        setUpPlace(originView, ORIGIN_ID, Pin.ORIGIN);
        setUpPlace(destinationView, DESTINATION_ID, Pin.DESTINATION);
        setUpAddPlace();

        infoNewAppText.setText(getText(R.string.new_version));
        // LinkMovementMethod makes the links in the new version text open when tapped.
        infoNewAppText.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The client is built again in onActivityCreated, which follows each new view.
        mGoogleApiClient.disconnect();
        // Nulls the bound fields; any code that runs after this and touches them needs a new view
        // first.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * On the first attach the views are not bound yet, so onActivityCreated repeats the same
     * check; on a later attach with a bound view, the stand button is hidden here for a city
     * without stands.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "on attach");
        City city = Cities.getById(context, PrefUtils.getCityDbId(context));
        // views are not bound yet on the first attach
        if (bicycleStandButton != null && (city == null || !city.hasStands())) {
            bicycleStandButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // A fix from an earlier visit is not reused: an origin named as the current location is
        // reset to null, so the next search fetches a fresh position.
        Place origin = places.get(ORIGIN_ID);
        if (origin != null && getString(R.string.your_location).equals(origin.getName())) {
            places.put(ORIGIN_ID, null);
        }
        // Enables search only when a destination is set; the origin may stay empty because it can
        // be filled from the current location.
        checkSearchButton();

        // A sticky NavigationServiceRunning event is present while navigation or tracking runs.
        // Without it the record button starts new tracking; with it the button reopens the running
        // activity through the intent in the event. Because each onStart sets the listener again,
        // the button follows the state at the time of the last start.
        final NavigationServiceRunning event = EventBus.getDefault().getStickyEvent(NavigationServiceRunning.class);
        if (event == null) {
            recordButton.setText(getString(R.string.record_route));
            recordButton.setBackgroundResource(R.drawable.button_touch_selector_blue);
            recordButton.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    if (mTracker != null && getActivity() != null) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(getString(R.string.ga_category_tracking))
                                .setAction(getString(R.string.ga_action_start))
                                .build());
                    }
                    checkAndStartTracking();
                }
            });
        } else {
            if (event.type == NavigationService.NAVIGATION) {
                recordButton.setText(getString(R.string.go_to_nav));
            } else {
                recordButton.setText(getString(R.string.go_to_tracking));
            }

            recordButton.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    // The event captured at onStart provides the intent, so the button opens
                    // whatever was running when the fragment last started.
                    startActivity(event.intent);
                }
            });

            recordButton.setBackgroundResource(R.drawable.button_touch_selector);
        }
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart, so this fragment receives no EventBus events,
        // including plan and geocoding replies, until it starts again.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Tracking opens only from the checkLocation callback, after the settings check succeeds or
     * GPS is found usable.
     */
    public void checkAndStartTracking(){
        checkLocation(REQUEST_CHECK_SETTINGS_TRACKING);
    }

    public void startTracking(){
        Intent intent = new Intent(getActivity(), TrackingActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the application class to be CycleplannerApp.
        CycleplannerApp application = (CycleplannerApp) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        //add google services
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // connect is asynchronous and onConnected does nothing, so code that needs the client
        // checks isConnected itself, as fillAndStartNavigation does.
        mGoogleApiClient.connect();

        //ask if they want your data in case of acra error
        if (getActivity() != null && !PrefUtils.isWelcomeDone(getActivity())) {
            // The welcome is marked done before the dialog appears, so it is shown only once, even
            // if it is dismissed without a choice.
            PrefUtils.markWelcomeDone(getActivity());
            new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.welcome_auto_send_warning))
                    .setPositiveButton(getString(R.string.welcome_ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (mTracker != null && getActivity() != null) {
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory(getString(R.string.ga_category_settings))
                                        .setAction(getString(R.string.ga_action_auto_feedback))
                                        .setLabel(getString(R.string.ga_label_true))
                                        .build());
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.welcome_to_settings), new DialogInterface.OnClickListener() {

                        // The negative button records the opt-out and opens the settings screen so
                        // the user can change auto send there.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (mTracker != null && getActivity() != null) {
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory(getString(R.string.ga_category_settings))
                                        .setAction(getString(R.string.ga_action_auto_feedback))
                                        .setLabel(getString(R.string.ga_label_false))
                                        .build());
                            }
                            if (getActivity() != null) {
                                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                                startActivity(intent);
                            }
                        }
                    }).show();
        }

        //searchbutton onclick listener
        searchButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (mTracker != null && getActivity() != null) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.ga_category_planning))
                            .setAction(getString(R.string.ga_action_start))
                            .build());
                }
                // An empty destination only shows a hint. An empty origin first goes through the
                // location settings check and is then filled from the current position. With both
                // set, the plan is requested at once.
                if (places.get(DESTINATION_ID) == null) {
                    Snackbar.make(searchButton, R.string.destination_hint, Snackbar.LENGTH_LONG).show();
                }
                else if (places.get(ORIGIN_ID) == null) {
                    checkLocation(REQUEST_CHECK_SETTINGS_START_NAV);
                } else {
                    startNavigation();
                }
            }
        });

        Log.d(TAG, "will try set city");
        if (getActivity() != null) {
            Activity context = getActivity();
            Log.d(TAG, "can set city");
            City city = Cities.getById(context, PrefUtils.getCityDbId(context));
            // Same check as in onAttach; it runs here because on the first attach the button was
            // not bound yet.
            if (city == null || !city.hasStands()) {
                bicycleStandButton.setVisibility(View.GONE);
            }
        }

    }

    private void startNavigation() {
        if (getActivity() != null) {
            // The speed preference is passed to PlannerService together with the places.
            String baseSpeed = PrefUtils.getSpeedPrefs(getActivity());

            // The TreeMap copy sorts the slots by id, so once keys 1 and 2 are removed, the
            // waypoints go out in ascending id order, which is the order they were added. For
            // example, {1:A, 2:B, 4:C, 3:D} gives origin A, destination B and waypoints D then C.
            // Removing from the copy leaves places untouched.
            Map<Integer, Place> mapCopy = new TreeMap<>(places);
            RequestPlaces requestPlaces = new RequestPlaces();
            requestPlaces.setOrigin(mapCopy.get(ORIGIN_ID));
            mapCopy.remove(ORIGIN_ID);
            requestPlaces.setDestination(mapCopy.get(DESTINATION_ID));
            mapCopy.remove(DESTINATION_ID);
            requestPlaces.addWaypoints(mapCopy);

            // The fragment's hashCode string tags the request; onEventMainThread(DownloadMessage)
            // compares it, and the download dialog's cancel uses the same string.
            PlannerService.requestPlans(getActivity(), requestPlaces, baseSpeed, String.valueOf(hashCode()));
        }
    }

    /**
     * Waits for the current location, uses it as origin and starts route planning.
     */
    public void fillAndStartNavigation() {
        // This runs only with a connected client; otherwise it returns without requesting a
        // location or showing a dialog.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationUser user = new LocationUser() {
                @Override
                public void useLocation(Location location) {
                    Place place = new Place();
                    place.setLongitude(location.getLongitude());
                    place.setLatitude(location.getLatitude());
                    if (getActivity() != null) {
                        place.setName(getString(R.string.your_location));
                    }
                    // The origin is stored before startNavigation, which reads it from places.
                    places.put(ORIGIN_ID, place);
                    startNavigation();

                    // Updates are removed after the first fix that reaches useLocation, so the
                    // origin is set and planning is requested only once.
                    if (mGoogleApiClient.isConnected() && mOriginLocationListener != null) {
                        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mOriginLocationListener);
                    }

                    if (locationDialog != null) {
                        locationDialog.dismiss();
                    }
                }

                @Override
                public void useQuickLocation(Location location) {
                    // Early fixes are only logged; the origin waits for useLocation.
                    Log.d(TAG, "got qLoc " + location);
                }

                @Override
                public void triggerLastUse() {
                    throw new UnsupportedOperationException();
                }
            };
            mOriginLocationListener = new GACLocationListener(user, 50, 30);
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, GoogleServicesUtils.createGPSLocationRequest(), mOriginLocationListener
            );

            //start progress dialog
            locationDialog = new ProgressDialog(getActivity());
            locationDialog.setMessage(getString(R.string.searching_origin));
            locationDialog.setIndeterminate(false);
            locationDialog.setCancelable(true);
            //if cancelled, stop listening for location
            locationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mGoogleApiClient.isConnected() && mOriginLocationListener != null) {
                        LocationServices.FusedLocationApi.
                                removeLocationUpdates(mGoogleApiClient, mOriginLocationListener);
                    }
                }
            });
            locationDialog.show();
        }
    }

    private void setUpAddPlace(){
        //now setting up listener to add places
        btnAddWaypoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit of 5 counts the origin and destination views, so at most three
                // waypoints can be added, with ids 3, 4 and 5, which match the waypoint cases in
                // onActivityResult. For example, the first tap at size 2 gives id 3, the third tap
                // at size 4 gives id 5, and a fourth tap at size 5 is ignored.
                if (placeViews.size() < 5) {

                    //now adding a new PlaceView for waypoint
                    int id = ++waypointStartPosition;

                    PlaceView waypointPlaceView = new PlaceView(getActivity());
                    //parameters
                    waypointPlaceView.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));
                    waypointPlaceView.setBackgroundColor(
                            ContextCompat.getColor(getActivity(), R.color.white)
                    );
                    waypointPlaceView.setHint(R.string.waypoint_hint);
                    waypointPlaceView.setTint(R.color.new_place);
                    setUpPlace(waypointPlaceView, id, Pin.NEW_PLACE);
                    placeViews.put(id, waypointPlaceView);
                    waypointLayout.addView(waypointPlaceView);
                    // The waypoint container becomes visible once the first waypoint is added.
                    waypointLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sets listeners to given placeview.
     * @param view Defined placeviev to connect to activities events
     * @param id Place id
     * @param type Type of marker in map
     */
    private void setUpPlace(PlaceView view, final int id, final int type) {
        // For a slot that already has a place, such as after the view is rebuilt, handlePlace
        // writes it into the new view. It also issues a new code and runs geocoding, or the save
        // or update task, again for that place.
        if (places.containsKey(id)) {
            handlePlace(places.get(id), view, id);
        }
        // A rebuilt view replaces the one registered before for its id.
        placeViews.put(id, view);

        // Tapping the text opens the chooser and tapping the icon opens the map. Both use the slot
        // id as the request code so the result returns to this slot, and both pass the current
        // place as the starting point.
        view.setOnTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), PlaceChooserActivity.class);
                if (places.get(id) != null) {
                    i.putExtra(PlaceMapFragment.INIT_PLACE, places.get(id));
                }
                // The marker type tells the opened activity which pin style to show for this slot.
                i.putExtra(Pin.MARKER_TYPE, type);
                startActivityForResult(i, id);
            }
        });
        view.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), PlaceMapActivity.class);
                if (places.get(id) != null) {
                    i.putExtra(PlaceMapFragment.INIT_PLACE, places.get(id));
                    Log.d(TAG, places.get(id).toString());
                }
                i.putExtra(Pin.MARKER_TYPE, type);
                startActivityForResult(i, id);
            }
        });
    }

    /**
     * Receiving results from explicit intents
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"request code: " + requestCode);
        switch (requestCode) {
            case ORIGIN_ID:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "got origin");
                    // If the extra is missing, place is null and handlePlace empties the slot and
                    // clears its text.
                    Place place = data.getParcelableExtra(PlaceChooserFragment.CHOSEN_PLACE);
                    handlePlace(place, originView, ORIGIN_ID);
                }
                break;
            case DESTINATION_ID:
                if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "got destination");
                Place place = data.getParcelableExtra(PlaceChooserFragment.CHOSEN_PLACE);
                handlePlace(place, destinationView, DESTINATION_ID);
                }
                break;
            case BICYCLE_STAND_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "got bicycle stand request");
                    Place place = data.getParcelableExtra(PlaceChooserFragment.CHOSEN_PLACE);
                    startBicycleStandNavigation(place);
                }
                break;
            // Waypoint ids are assigned at runtime, so the view is looked up in placeViews by the
            // request code.
            case 3:
            case 4:
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "got something else");
                Place place = data.getParcelableExtra(PlaceChooserFragment.CHOSEN_PLACE);
                handlePlace(place, placeViews.get(requestCode), requestCode);
                }
                break;
            default:
                break;
        }
    }

    private void checkSearchButton() {
        // Only the destination matters here, because an empty origin is filled from the current
        // location when search is pressed.
        searchButton.setEnabled(places.get(DESTINATION_ID) != null);
    }

    /**
     * Saves a place received from Place Choosers and writes it into a PlaceView associated with it
     */
    private void handlePlace(Place place, PlaceView view, int id) {
        // The place is stored before the null check; a null place is removed again at the end, so
        // the slot ends up absent.
        places.put(id, place);
        // Every call gets a fresh code, so a geocoding reply still pending for an earlier place in
        // this slot no longer matches any entry.
        long codeId = Place.generateId();
        placeIds.put(id, codeId);
        checkSearchButton();

        if (place != null) {
            Log.d(TAG, "handling: " + place.toString());
            // A place without a street is geocoded first. The reply comes back through
            // onEventMainThread(ReverseGeocodeMessage), which calls handlePlace again with the
            // street filled in, and only then is the place saved and shown.
            if (TextUtils.isEmpty(place.getStreet())) {
                //reverse geocoding of marker
                doReverseGeocoding(place, view, codeId);

            } else {
                // A place saved earlier only has its access updated. Any other place gets a new
                // history row when its db id is 0, or has its existing row updated otherwise.
                if (place.isSaved()) {
                    //for previously saved places -- update in db
                    new UpdatePlaceAccessedTask(getActivity()).execute(place);
                } else {
                    //for places chosen (or created with geocoding) now -- save to db
                    if (place.getDbId() == 0) {
                        new SaveSearchHistoryTask(getActivity()).execute(place);
                    } else {
                        new UpdateSearchHistoryTask(getActivity()).execute(place);
                    }
                }
                if (view != null) {
                    view.setText(place.getNameAndCity());
                }
            }
        } else {
            if (view != null ) {
                view.setText("");
            }
            // Removing the key keeps an emptied waypoint slot out of the copy made in
            // startNavigation, so it is not sent as a null waypoint.
            if (places.containsKey(id)) {
                places.remove(id);
            }
        }
    }

    /**
     * Writes a reverse geocoded place into the PlaceView whose request it answers.
     */
    public void onEventMainThread(ReverseGeocodeMessage event) {
        Log.d(TAG, "RGM received");
        // The slot whose current code equals the reply's code is found by scanning placeIds,
        // because the map is keyed by slot rather than by code.
        for (Map.Entry<Integer, Long> entry : placeIds.entrySet()) {
            Long value = entry.getValue();
            if (value != null && value.equals(event.getIdCode())) {
                Integer key = entry.getKey();
                PlaceView view = placeViews.get(key);
                if (key != null && view != null) {
                    // A place still without a street is shown as having no street name, instead
                    // of being geocoded again.
                    if (TextUtils.isEmpty(event.getPlace().getStreet())) {
                        event.getPlace().setStreet(getString(R.string.no_street_name));
                    }
                    // Now that the street is non-empty, handlePlace takes the save branch and
                    // writes the name into the view instead of geocoding again.
                    handlePlace(event.getPlace(), view, key);
                }
            }
        }
    }

    /**
     * Toast message
     */
    public void onEventMainThread(StringResourceToastMessage event) {
        // Shows resource-based messages, including the download errors posted from
        // onEventMainThread(DownloadMessage), on the fragment's content layout.
        Snackbar.make(contentLayout, event.resourceId, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Plan download finished, start new activity if successful
     */
    @Override
    public void onEventMainThread(DownloadMessage event) {
        // Events tagged with another identifier belong to other requesters and are ignored. A
        // success opens RouteActivity with the response id. A finished event without success only
        // closes the dialog and reports any error. An event that is not yet finished opens the
        // progress dialog.
        if (String.valueOf(hashCode()).equals(event.planIdentifier)) {
            if (event.isSuccessful()) {
                downloadDialogFinished();
                //start new activity here
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), RouteActivity.class);
                    intent.putExtra(RouteActivity.RESPONSE_ID_OPEN, event.responseId);
                    startActivity(intent);
                }
            } else if (event.isFinished()) {
                downloadDialogFinished();
                if (event.hasError()) {
                    EventBus.getDefault().post(new StringResourceToastMessage(event.errorMessage));
                }
            } else {
                downloadDialogStart();
            }
        }
    }

    private void downloadDialogStart() {
        downloadDialog = new ProgressDialog(getActivity());
        downloadDialog.setMessage(getString(R.string.searching_route));
        downloadDialog.setIndeterminate(false);
        downloadDialog.setCancelable(true);
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling passes the same identifier string that startNavigation gave to
                // requestPlans.
                NetworkHelper.getClient().cancel(String.valueOf(PlannerFragment.this.hashCode()));
            }
        });
        downloadDialog.show();
    }

    private void downloadDialogFinished() {
        // A finished event can arrive before any start event created the dialog, hence the null
        // check.
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
    }

    /**
     * Connects to geocoding service, waits for response and informs about it via ReverseGeocodeMessage.
     * @param place Place to find additional info about
     * @param view PlaceView to fill with the new info
     * @param codeId ID to compare previous messages to match response to original request
     */
    private void doReverseGeocoding(@NonNull Place place, @NonNull PlaceView view, long codeId) {
        // The placeholder text stays until the geocoding reply reaches handlePlace.
        view.setText(R.string.searching_for_address);
        PeliasWrapper.addNames(place, new ReverseGeocodingCallback(place, codeId));
    }

    /**
     * Callback which posts the result of reverse geocoding; on failure the place as it was
     */
    private static class ReverseGeocodingCallback implements Callback<Place> {
        /**
         * The class is static, so it holds no reference to the fragment; it keeps the original
         * place and code so that a failure can still post a reply the fragment can match.
         */
        private final Place place;
        private final long idCode;

        public ReverseGeocodingCallback(Place place, long idCode) {
            this.place = place;
            this.idCode = idCode;
        }

        @Override
        public void success(Place result, Response response) {
            Log.d(TAG, "new geocoder place: " + result);
            EventBus.getDefault().post(new ReverseGeocodeMessage(result, idCode));
        }

        @Override
        public void failure(RetrofitError error) {
            Log.d(TAG, "error: " + error.toString());
            // On failure the original place is posted unchanged; the receiver then marks it as
            // having no street name, which ends further geocoding for it.
            EventBus.getDefault().post(new ReverseGeocodeMessage(place, idCode));
        }

    }

    /**
     * Check if location is on or asks to turn it on
     * @param requestCode according to which activity sent the request
     */
    private void checkLocation(final int requestCode){
        // Asks the settings API whether the GPS location request can be met with the current
        // device settings; the answer comes back asynchronously in onResult.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(
                        mGoogleApiClient,
                        new LocationSettingsRequest.Builder()
                                .addLocationRequest(GoogleServicesUtils.createGPSLocationRequest())
                                .build()
                );
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // On success the requested action runs. When resolution is required, the system
                // dialog asks the user to enable location, with requestCode as its request code.
                // When settings cannot be changed, the action still runs if GPS is usable;
                // otherwise only a warning is shown. Other status codes do nothing.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        switch (requestCode) {
                            case REQUEST_CHECK_SETTINGS_TRACKING:
                                startTracking();
                                break;
                            case REQUEST_CHECK_SETTINGS_START_NAV:
                                fillAndStartNavigation();
                                break;
                        }
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(
                                    getActivity(),
                                    requestCode
                            );
                        } catch (IntentSender.SendIntentException e) {
                            Log.d("RouteActivity", "dialog unsuccessful");
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        //settings cannot be changed, try to start anyway if gps is usable
                        final LocationSettingsStates states = result.getLocationSettingsStates();
                        if(states.isGpsUsable()) {
                            switch (requestCode) {
                                case REQUEST_CHECK_SETTINGS_TRACKING:
                                    startTracking();
                                    break;
                                case REQUEST_CHECK_SETTINGS_START_NAV:
                                    fillAndStartNavigation();
                                    break;
                            }
                            // The silent report records the unusual combination of states without
                            // interrupting the user, who gets a compatibility warning instead.
                            ACRA.getErrorReporter().handleSilentException(
                                    new Exception("SETTINGS_CHANGE_UNAVAILABLE && states.isGpsUsable()"));
                            Snackbar.make(contentLayout, R.string.warn_gps_maybe_incompatible, Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(contentLayout, R.string.warn_no_gps_navigation, Snackbar.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * bicycle stands
     */
    @OnClick(R.id.bicycle_stand_button)
    public void seeBicycleStands(){
        if (mTracker != null && getActivity() != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_stands))
                    .setAction(getString(R.string.ga_action_find_stand))
                    .build());
        }
        Intent i = PlaceMapActivity.buildIntent(getActivity(), true,
                true, true);
        // The chosen stand comes back under BICYCLE_STAND_REQUEST and is handled by
        // startBicycleStandNavigation.
        startActivityForResult(i, BICYCLE_STAND_REQUEST);
    }

    /**
     * start navigation in case a bicycle stand is <br/>
     * chosen via intent <br/>
     * from {@link #seeBicycleStands()}
     */
    private void startBicycleStandNavigation(Place standPlace) {
        if (mTracker != null && getActivity() != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_stands))
                    .setAction(getString(R.string.ga_action_nav_stand))
                    .build());
        }
        // All slots are cleared first, so earlier waypoints and origin are dropped, and
        // fillAndStartNavigation then fills the origin from the current location.
        clearPlaces();
        places.put(DESTINATION_ID, standPlace);
        long codeId = Place.generateId();
        // A fresh code keeps an older geocoding reply for the destination slot from overwriting
        // the stand. The stand is set directly rather than through handlePlace, so it is neither
        // geocoded nor saved to history.
        placeIds.put(DESTINATION_ID, codeId);
        destinationView.setText(standPlace.getNameAndCity());
        fillAndStartNavigation();
    }

    private void clearPlaces(){
        // New maps are created instead of clearing the old ones, and waypointStartPosition goes
        // back to 2, so the next added waypoint gets id 3 again.
        places = new HashMap<>();
        placeViews = new HashMap<>();
        // Origin and destination keep their views; only the waypoints go.
        placeViews.put(ORIGIN_ID, originView);
        placeViews.put(DESTINATION_ID, destinationView);
        placeIds = new HashMap<>();
        waypointStartPosition = 2;
        // Removes the waypoint views from the screen to match the emptied maps.
        waypointLayout.removeAllViews();
    }

    //google implementation methods, not used
    @Override
    public void onConnected(Bundle bundle) {

    }
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * No connection failure is handled here, so a failed connection leaves isConnected false, and
     * fillAndStartNavigation then returns without requesting a location.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
