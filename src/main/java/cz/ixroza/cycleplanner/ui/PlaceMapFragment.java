/*
 * Shows a map on which the user picks a place and returns it to the calling activity as the
 * result. The user can tap the map, tap a bicycle stand, or, while following location, take the
 * nearest stand. onActivityCreated reads the arguments that set the initial place, marker type,
 * location following and stand selection, then starts the Google location client, starts the
 * asynchronous stand load and wires the map listeners in setUpMap. The fields place, kdTree and
 * the two follow flags tie the map callbacks, location updates and EventBus messages together.
 * EventBus messages are received between onResume and onPause, and location updates are removed in
 * onPause.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.nutiteq.core.MapPos;
import com.nutiteq.core.MapRange;
import com.nutiteq.ui.ClickType;
import com.nutiteq.ui.MapClickInfo;
import com.nutiteq.ui.MapEventListener;
import com.nutiteq.ui.MapView;
import com.nutiteq.ui.VectorElementClickInfo;
import com.nutiteq.ui.VectorElementsClickInfo;
import com.nutiteq.vectorelements.BalloonPopup;
import com.nutiteq.vectorelements.Marker;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.dbtasks.Cities;
import cz.ixroza.cycleplanner.dbtasks.LoadBicycleStands;
import cz.ixroza.cycleplanner.location.BicycleStandNode;
import cz.ixroza.cycleplanner.location.tools.KDTree;
import cz.ixroza.cycleplanner.location.tools.StandKDTree;
import cz.ixroza.cycleplanner.messages.MapLockMessage;
import cz.ixroza.cycleplanner.pojos.BicycleStands;
import cz.ixroza.cycleplanner.pojos.City;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.ui.map.MapManager;
import cz.ixroza.cycleplanner.ui.map.MarkerLayerFactory;
import cz.ixroza.cycleplanner.utils.GoogleServicesUtils;
import cz.ixroza.cycleplanner.utils.PrefUtils;
import cz.ixroza.cycleplanner.views.ZoomControlsSquare;

import de.greenrobot.event.EventBus;

public class PlaceMapFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    @Bind(R.id.mapview) MapView mapView;
    @Bind(R.id.zoomcontrols) ZoomControlsSquare zoomControls;
    @Bind(R.id.current_location_button) ImageButton currentLocationButton;

    @Bind(R.id.current_location_background) RelativeLayout currentLocationBackground;
    @Bind(R.id.map_ok) Button mapOk;

    @Bind(R.id.stands_button) ImageButton standsButton;
    @Bind(R.id.stands_background) RelativeLayout standsBackground;

    private static final String TAG = PlaceMapFragment.class.getSimpleName();

    /**
     * Argument key under which the starting Place parcelable is passed.
     */
    public static final String INIT_PLACE = "initPlace";

    private Marker marker;
    /**
     * When set, the OK button shows the start-navigation label and stands are drawn in the primary
     * circled style.
     */
    private boolean startNav = false;
    /**
     * Gates stand taps in onVectorElementClicked; setStandsVisibility overwrites it whenever
     * stands are shown or hidden.
     */
    private boolean standsSelectable = true;
    /**
     * Taken from the arguments; location updates are requested only when this is true
     * (onConnected, onResume).
     */
    private boolean mFollowLocationGlobal = false;
    /**
     * Current user-toggled follow state; onLocationChanged moves the map only while it is true,
     * and the location button flips it.
     */
    private boolean mFollowLocationUser = false;

    private LoadBicycleStands.Callback standsCallback;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Last fix that was acted on, used for the 2 m movement threshold; null makes the next fix
     * count.
     */
    private Location lastLocation = null;
    private MapManager mapManager;
    /**
     * Null until the stand load succeeds; once set, location fixes highlight the nearest stand
     * instead of simply recentering.
     */
    private KDTree<BicycleStandNode> kdTree;

    /**
     * The chosen place; while null the OK button stays disabled.
     */
    private Place place = null;

    /**
     * Marker type handed to MarkerLayerFactory.createMarker for the pin.
     */
    private int type = Pin.EMPTY_LOCATION;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the activity's indeterminate progress indicator.
        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map library license is registered before the layout holding the MapView is inflated.
        MapView.registerLicense("YOUR_NUTITEQ_LICENSE_KEY", getActivity());
        View rootView = inflater.inflate(R.layout.place_map_fragment, container, false);
        // Fills the @Bind fields; this must happen before MapManager.getInstance, which receives
        // mapView.
        ButterKnife.bind(this, rootView);

        mapManager = MapManager.getInstance(getActivity(), mapView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.d(TAG, "Destroying PlaceMapFragment");

        // unbind nulls the view fields. mapManager is cleared as well, so a stand load that
        // finishes later sees null in its callback and does nothing.
        ButterKnife.unbind(this);
        mapManager = null;
        if(mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts following after a pause only if the client is already connected; on a first
        // start onConnected begins the updates instead.
        if (mGoogleApiClient.isConnected() && mFollowLocationGlobal)
            startFollowLocation();

        // Registered here and unregistered in onPause, so the onEventMainThread handlers run only
        // while the fragment is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        stopFollowLocation();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Moves the map to the last known fused location at zoom 18, both changes animated with
     * duration 0.6. It returns false when no fix is known yet or the view is gone, so the caller
     * can retry.
     */
    private boolean centerOnUserLocation () {
        boolean centered = false;
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if(location != null && mapView != null) {
            // MapPos takes longitude as x and latitude as y; the projection turns these WGS84
            // values into the map's own coordinates.
            MapPos focusPos = mapManager.getProjection().fromWgs84(new MapPos(location.getLongitude(),
                    location.getLatitude()));
            Log.d("lon/lat", String.valueOf(location.getLongitude()) + "/" + String.valueOf(location.getLatitude()));
            mapView.setFocusPos(focusPos, 0.6f);
            mapView.setZoom(18, 0.6f);
            centered = true;
        }
        return centered;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no arguments the field defaults stay. When arguments exist, a missing
        // STANDS_SELECTABLE counts as false even though the field starts true. The user follow
        // state starts equal to the requested one.
        Bundle extras = getArguments();
        if (extras != null){
            place = extras.getParcelable(INIT_PLACE);
            type = extras.getInt(Pin.MARKER_TYPE, Pin.EMPTY_LOCATION);
            mFollowLocationGlobal = extras.getBoolean(PlaceMapActivity.FOLLOW_LOCATION, false);
            standsSelectable = extras.getBoolean(PlaceMapActivity.STANDS_SELECTABLE, false);
            startNav = extras.getBoolean(PlaceMapActivity.NAV_AUTO_START, false);
            mFollowLocationUser = mFollowLocationGlobal;
        }
        // The fragment is its own connection callback; onConnected wires the current-location
        // button and may start following.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();

        MapPos focusPos = null;

        // With no place, the map centers on the preferred city's center at zoom 14, and the focus
        // is left unchanged if no city is found. With a place, its pin is shown and the map
        // centers on it at the current zoom.
        if (place == null) {
            City city = Cities.getById(getActivity(), PrefUtils.getCityDbId(getActivity()));

            if (city != null) {
                Location loc = city.getCenter();
                focusPos = mapManager.getProjection().fromWgs84(new MapPos(loc.getLongitude(), loc.getLatitude()));
            }

            mapView.setZoom(14, 0);
        } else {
            Log.d(TAG, place.toString());
            displayMarker(true);
            focusPos = mapManager.getProjection().fromWgs84(new MapPos(place.getLongitude(), place.getLatitude()));
        }

        if (focusPos != null)
            mapView.setFocusPos(focusPos, 0);

        if (startNav)
            mapOk.setText(R.string.bicycle_stand_start_nav);

        // Enables OK only if a place came in the arguments.
        checkSearchButton();

        // The callback must exist before setUpMap, which starts the stand load only when it is
        // non-null.
        if (startNav)
            standsCallback = createCallback(MarkerLayerFactory.CIRCLED_PRIMARY);
        else
            standsCallback = createCallback(MarkerLayerFactory.NORMAL);

        setUpMap();
    }

    private void setUpMap() {
        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each zoom button changes the zoom by one level, animated with duration 0.3.
                mapView.zoom(1, 0.3f);
            }
        });

        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.zoom(-1, 0.3f);
            }
        });

        if (getActivity() != null && standsCallback != null)
            (new LoadBicycleStands(getActivity(), standsCallback)).execute();

        final MapLockGestureListener mapLockListener = new MapLockGestureListener();
        final GestureDetector detector = new GestureDetector(getActivity(), mapLockListener);

        // The detector sees every touch, but returning false leaves the event to the MapView, so
        // panning and clicks still work.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return false;
            }
        });

        mapView.setMapEventListener(new MapEventListener() {
            @Override
            public void onMapMoved() {
            }

            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                MapPos coordinates = mapManager.getProjection().toWgs84(mapClickInfo.getClickPos());
                Log.d(TAG, mapClickInfo.getClickType().name());
                // A double click zooms in one level around the click point. Any other click type
                // replaces the chosen place with the clicked coordinates.
                if (mapClickInfo.getClickType().equals(ClickType.CLICK_TYPE_DOUBLE))
                        mapView.zoom(1, mapClickInfo.getClickPos(), 0.3f);
                else {
                    // Clears any stand popup, since a plain map tap replaces a stand selection.
                    mapManager.removeClickLabel();
                    place = new Place();
                    place.setLatitude(coordinates.getY());
                    place.setLongitude(coordinates.getX());
                    displayMarker(true);
                    // CheckButtonMessage re-enables OK. MapLockMessage(false) turns user following
                    // off if it is on, so later fixes no longer pull the map away from the picked
                    // point.
                    EventBus.getDefault().post(new CheckButtonMessage());
                    EventBus.getDefault().post(new MapLockMessage(false));
                }
            }

            @Override
            public void onVectorElementClicked(VectorElementsClickInfo vectorElementsClickInfo) {
                Log.d(TAG, vectorElementsClickInfo.toString());
                // Stand taps are ignored while stands are hidden or not selectable. Only the first
                // element of the click is used for the popup and the place.
                if (standsSelectable && getActivity() != null) {
                    mapManager.removeClickLabel();
                    VectorElementClickInfo elementClickInfo = vectorElementsClickInfo.getVectorElementClickInfos().get(0);
                    BalloonPopup popup = MarkerLayerFactory.createPopup(getActivity(), elementClickInfo);
                    mapManager.addClickLabel(popup);
                    MapPos coordinates = elementClickInfo.getElementClickPos();
                    coordinates = mapManager.getProjection().toWgs84(coordinates);
                    place = new Place();
                    place.setLatitude(coordinates.getY());
                    place.setLongitude(coordinates.getX());
                    place.setName(MarkerLayerFactory.readPopupString(elementClickInfo));
                    // The pin is removed rather than redrawn, because the popup now marks the
                    // chosen stand.
                    displayMarker(false);
                    EventBus.getDefault().post(new CheckButtonMessage());
                    EventBus.getDefault().post(new MapLockMessage(false));
                    Log.d(TAG, "stand: " + String.valueOf(place));
                }
            }
        });

        // Minimum and maximum tilt are both 90, which fixes the tilt so the map cannot be tilted.
        MapRange tRange = new MapRange(90, 90);
        mapView.getOptions().setTiltRange(tRange);
    }

    /**
     * Always removes the previous pin first, so at most one pin exists; show decides whether a new
     * pin is built from the current place and type.
     */
    private void displayMarker(boolean show) {
        if (marker != null)
            mapManager.getMarkerData().remove(marker);
        if (show) {
            marker = MarkerLayerFactory.createMarker(getActivity(), mapManager.getProjection(), type, place);
            mapManager.getMarkerData().add(marker);
        }
    }

    /**
     * type is the marker style used for every loaded stand.
     */
    private LoadBicycleStands.Callback createCallback(final int type) {
        return new LoadBicycleStands.Callback() {
            @Override
            public void success(BicycleStands result) {
                // The load may finish after the view or activity is gone; in that case the result
                // is dropped.
                if (mapManager != null && getActivity() != null) {
                    mapManager.addBicycleStands(getActivity(), result, type);
                    // The KD tree enables nearest-stand lookups in onLocationChanged; stands
                    // become visible and selectable after loading.
                    kdTree = StandKDTree.createKDTree(result);
                    setStandsVisibility(true);
                }
            }

            @Override
            public void failure(Exception e) {
                // Clears the callback and leaves kdTree null, so following only recenters on the
                // user.
                standsCallback = null;
            }
        };
    }

    /**
     * onScroll returns false; all other gestures keep the SimpleOnGestureListener defaults.
     */
    private class MapLockGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float v, float v2) {
            return false;
        }
    }

    /**
     * Acts only when the requested lock state differs from the current follow state. For example,
     * following (true) plus message false calls setStopFollow; equal states leave everything as
     * is.
     */
    public void onEventMainThread(MapLockMessage message) {
        if (message.isLocked() != mFollowLocationUser) {
            if (mFollowLocationUser)
                setStopFollow();
            else
                setStartFollow();
        }
    }

    /**
     * Returns the place under PlaceChooserFragment.CHOSEN_PLACE with RESULT_OK and closes the host
     * activity. The button is enabled only while place is set.
     */
    @OnClick(R.id.map_ok)
    public void onClick() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(PlaceChooserFragment.CHOSEN_PLACE, place);
        getActivity().setResult(Activity.RESULT_OK,returnIntent);
        getActivity().finish();
    }

    @OnClick(R.id.stands_button)
    public void onClickStands() {

    }


    /**
     * Posted whenever place changes, so the OK button's state is recomputed on the main thread.
     */
    public static class CheckButtonMessage {}


    public void onEventMainThread(CheckButtonMessage message) {
        checkSearchButton();
    }

    private void setStandsVisibility(boolean visibile) {
        // Hiding stands also disables stand taps, because the same flag gates
        // onVectorElementClicked.
        standsSelectable = visibile;

        if (mapManager != null)
            mapManager.setVisibileStands(visibile);

        // Each call replaces the stands button listener with one that switches to the opposite
        // state. This also replaces the listener the binder attached for onClickStands.
        if (standsButton != null)
            standsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStandsVisibility(!visibile);
                }
            });
        if (getActivity() != null && standsButton != null) {
            // Visible shows a dark accent background with a white icon; hidden shows a white
            // background with a grey icon.
            if (visibile) {
                standsBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dpnk_accent_dark));
                standsButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bike_stand_white_24dp));
            } else {
                standsBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                standsButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bike_stand_grey600_24dp));
            }
        }
    }

    /**
     * OK is enabled exactly when a place is chosen.
     */
    private void checkSearchButton() {
        if (place != null)
            mapOk.setEnabled(true);
        else
            mapOk.setEnabled(false);
    }

    private void setButtonStartFollow() {
        // The listener is swapped on every state change, so the button always performs the
        // opposite of the current follow state.
        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStartFollow();
            }
        });
    }

    private void setStartFollow() {
        // Sets the follow flag, shows the active colors, then rebinds the button to stop
        // following.
        mFollowLocationUser = true;
        if (getActivity() != null && currentLocationButton != null) {
            currentLocationBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dpnk_accent_dark));
            currentLocationButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_crosshairs_gps_white_24dp));
        }
        setButtonStopFollow();
    }

    private void setButtonStopFollow() {
        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStopFollow();
            }
        });
    }

    private void setStopFollow() {
        // Clears the follow flag, shows the inactive colors, then rebinds the button to start
        // following.
        mFollowLocationUser = false;
        if (getActivity() != null && currentLocationButton != null) {
            currentLocationBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            currentLocationButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_crosshairs_gps_grey600_24dp));
        }
        setButtonStartFollow();
    }

    private void startFollowLocation() {
        // Resetting lastLocation makes the next fix pass the distance check.
        lastLocation = null;
        // Any earlier request for this listener is removed first, so updates are not registered
        // twice; the request itself comes from GoogleServicesUtils.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, GoogleServicesUtils.createGPSLocationRequest(), this);
    }

    private void stopFollowLocation() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Without following, the button centers the map once. If no fix is known yet, it tries
        // once more after 1000 ms.
        if (!mFollowLocationGlobal)
            currentLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!centerOnUserLocation()) {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                centerOnUserLocation();
                            }
                        }, 1000);
                    }
                }
            });
        // With following requested, updates start and the button enters follow mode.
        if (mFollowLocationGlobal) {
            startFollowLocation();
            setStartFollow();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "No Google Play Services connection");
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix is handled only if it is the first since following started or lies more than 2 m
        // (distanceTo is in metres) from the last handled fix. For example, a 1.5 m move is
        // ignored and a 3 m move is handled. Following must be on and the view and activity must
        // still exist.
        if ((lastLocation == null || lastLocation.distanceTo(location) > 2) &&
                mFollowLocationUser && location != null && mapView != null && getActivity() != null) {
            MapPos focusPos = mapManager.getProjection().fromWgs84(new MapPos(location.getLongitude(),
                    location.getLatitude()));
            lastLocation = location;

            // The user's position marker is redrawn on each handled fix.
            mapManager.drawUserLocation(getActivity(), location.getLongitude(), location.getLatitude(), MarkerLayerFactory.CIRCLED_SECONDARY);

            if (kdTree != null) {
                // The probe node's id -1 and empty name do not matter; only its coordinates drive
                // the nearest search.
                BicycleStandNode stand = kdTree.findNearest(new BicycleStandNode(-1, location.getLongitude(),
                        location.getLatitude(), ""));
                if (stand != null) {
                    // changed reports whether the highlighted stand switched; the view is refit
                    // only then, not on every fix.
                    boolean changed = mapManager.drawCircleStand(getActivity(), stand.getId(), MarkerLayerFactory.CIRCLED_PRIMARY);
                    Log.d(TAG, "changed stand: " + String.valueOf(changed));
                    // The nearest stand becomes the place only when nothing is chosen yet, so a
                    // user's pick is kept.
                    if (place == null) {
                        String address = MarkerLayerFactory.readPopupString(mapManager.findMarkerWithId(stand.getId()));
                        place = new Place();
                        place.setLatitude(stand.getLatitude());
                        place.setLongitude(stand.getLongitude());
                        place.setName(address);
                        EventBus.getDefault().post(new CheckButtonMessage());
                    }
                    if (changed) {
                        mapManager.fitForNearestStand(getActivity(), mapView);
                    }
                }
            } else {
                // With no stand data, the map simply follows the user's position.
                mapView.setFocusPos(focusPos, 0.6f);
            }
        }
    }

}
