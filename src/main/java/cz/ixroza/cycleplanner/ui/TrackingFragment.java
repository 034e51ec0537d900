/*
 * Shows the live map while a ride is tracked and keeps it in step with NavigationService through
 * the EventBus. Once the activity exists, the fragment sets up the map and then either starts the
 * service or, if a sticky NavigationServiceRunning event shows the service already runs, asks it
 * to redeliver. Each RecordedMessage updates the accuracy label, map rotation, recorded track and
 * user marker. A FinishedMessage closes the host activity. The activity switches between a tilted
 * navigation look and a flat map look through MapToggle, and bicycle stands load in the background
 * and are toggled by a button.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nutiteq.core.MapPos;
import com.nutiteq.ui.ClickType;
import com.nutiteq.ui.MapClickInfo;
import com.nutiteq.ui.MapEventListener;
import com.nutiteq.ui.MapView;
import com.nutiteq.ui.VectorElementsClickInfo;
import com.nutiteq.vectorelements.Line;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.dbtasks.Cities;
import cz.ixroza.cycleplanner.dbtasks.LoadBicycleStands;
import cz.ixroza.cycleplanner.location.NavigationService;
import cz.ixroza.cycleplanner.messages.FinishedMessage;
import cz.ixroza.cycleplanner.messages.NavigationServiceRunning;
import cz.ixroza.cycleplanner.messages.RecordedMessage;
import cz.ixroza.cycleplanner.messages.RedeliverMessage;
import cz.ixroza.cycleplanner.pojos.BicycleStands;
import cz.ixroza.cycleplanner.pojos.City;
import cz.ixroza.cycleplanner.ui.map.MapManager;
import cz.ixroza.cycleplanner.ui.map.MarkerLayerFactory;
import cz.ixroza.cycleplanner.utils.DirectionInstructionUtils;
import cz.ixroza.cycleplanner.utils.PrefUtils;
import cz.ixroza.cycleplanner.views.ZoomControlsSquare;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TrackingFragment extends Fragment implements NavigationActivity.MapToggle {
    private static final String TAG = TrackingFragment.class.getSimpleName();

    /**
     * Upper limit for Location.getAccuracy, which is in metres; fixes worse than this only update
     * the accuracy label.
     */
    private static final int MIN_ACCURACY = 20;

    @Bind(R.id.mapview)
    MapView mapView;

    @Bind(R.id.gps_accuracy)
    TextView gpsAccuracy;

    @Bind(R.id.zoomcontrols)
    ZoomControlsSquare zoomControls;

    @Bind(R.id.stands_button)
    ImageButton standsButton;

    @Bind(R.id.stands_background)
    RelativeLayout standsBackground;

    /**
     * Each look remembers the zoom the user left it at: switching looks saves the current zoom
     * into the other field before applying this one.
     */
    private float navZoom = 18f;
    private float mapZoom = 17f;

    private MapManager mapManager;

    private LoadBicycleStands.Callback standsCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView.registerLicense("YOUR_NUTITEQ_LICENSE_KEY", getActivity());

        View rootView = inflater.inflate(R.layout.tracking_fragment, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // No event may reach the released views; onActivityCreated registers again.
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
        mapManager = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before the service is started or asked to redeliver, so the messages sent in
        // response reach onEvent. It is unregistered in onDestroyView.
        EventBus.getDefault().register(this);

        // Needs mapView, so this must follow ButterKnife.bind in onCreateView.
        mapManager = MapManager.getInstance(getActivity(), mapView);
        Intent i = new Intent(getActivity(), NavigationService.class);

        // The map is set up before the service is started so that the first message finds the map
        // and its layers ready.
        setUpMap();
        NavigationServiceRunning running = EventBus.getDefault().getStickyEvent(NavigationServiceRunning.class);
        if (running == null) {
            getActivity().startService(i);
        } else {
            EventBus.getDefault().post(new RedeliverMessage());
        }
    }

    public void onEvent(RecordedMessage event) {
        Log.d(TAG, "received RecM");
        List<Location> recordedLocations = event.record.getLocations();
        Location location = event.getLatest();

        // The cast truncates, so 20.7 becomes 20 and still passes the check below, while 21.0 does
        // not; 0 means the fix has no accuracy and is skipped.
        int accuracy = (int) location.getAccuracy();
        gpsAccuracy.setText(DirectionInstructionUtils.getLengthString(accuracy));

        if (accuracy == 0 || accuracy > MIN_ACCURACY) {
            return; // Not precise enough
        }

        setUpBearing(location);

        // A line needs at least two points; with one fix only the marker moves.
        if (recordedLocations.size() > 1) {
            Line recorded = mapManager.setUpLine(getActivity(), recordedLocations, R.color.recorded);
            // Layer 1 holds only the recorded track, so it is cleared and redrawn whole on every
            // update.
            mapManager.getLineLayerData(1).removeAll();
            mapManager.getLineLayerData(1).add(recorded);
        }

        setUpMarkerPosition(location);
    }

    public void onEvent(FinishedMessage message) {
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs only when rotation is on in the preferences and the fix has a bearing; otherwise the
     * map keeps its current rotation.
     */
    private void setUpBearing(Location location) {
        if (PrefUtils.getRotationNavigationPrefs(getActivity()) && location.hasBearing()) {
            float mapRotation = 0;
            float locationBearing = location.getBearing();
            // Turns the bearing into a rotation in the range -180 to 180: bearing 90 gives -90,
            // 180 gives 180, 270 gives 90.
            if (locationBearing < 180) {
                mapRotation = -locationBearing;
            } else if (locationBearing == 180) {
                mapRotation = 180;
            } else if (locationBearing < 360) {
                mapRotation = 360 - locationBearing;
            } else if (locationBearing == 360) {
                mapRotation = 0;
            }
            mapView.setMapRotation(mapRotation, 0.3f);
        }
    }

    private void setUpMarkerPosition(Location location) {
        // MapPos takes longitude first, then latitude; the projection turns these WGS84 degrees
        // into map coordinates for the focus.
        MapPos vectorPosition = mapManager.getProjection().fromWgs84(
                new MapPos(location.getLongitude(), location.getLatitude()));
        mapManager.drawUserLocation(getActivity(), location.getLongitude(), location.getLatitude(), MarkerLayerFactory.MINIMAL);
        mapView.setFocusPos(vectorPosition, 0.3f);
        Log.d(TAG, "setFocus");
    }

    @Override
    public void setNavLook() {
        // mapView is null after onDestroyView unbinds the views, and the activity may still call
        // this.
        if (mapView != null) {
            mapZoom = mapView.getZoom();
            // Tilt 30 for navigation against 90 in setMapLook and setUpMap; both changes animate
            // over 0.2 seconds.
            mapView.setTilt(30f, 0.2f);
            mapView.setZoom(navZoom, 0.2f);
        }
    }

    @Override
    public void setMapLook() {
        if (mapView != null) {
            navZoom = mapView.getZoom();
            mapView.setTilt(90f, 0.2f);
            mapView.setZoom(mapZoom, 0.2f);
        }
    }

    private void setUpMap() {
        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.zoom(1, 0.3f);
            }
        });
        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.zoom(-1, 0.3f);
            }
        });

        // The callback is kept in a field so that failure can clear it.
        standsCallback = createCallback();

        if (getActivity() != null) {
            // The load runs asynchronously and reports back through standsCallback, which checks
            // that the fragment still has its map and activity.
            new LoadBicycleStands(getActivity(), standsCallback).execute();
        }

        mapView.setMapEventListener(new MapEventListener() {

            @Override
            public void onMapMoved() {
            }

            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                if (mapClickInfo.getClickType()
                        .equals(ClickType.CLICK_TYPE_DOUBLE)) {
                    // A double tap zooms in one level around the tapped point.
                    mapView.zoom(1, mapClickInfo.getClickPos(), 0.3f);
                }
            }

            @Override
            public void onVectorElementClicked(VectorElementsClickInfo vectorElementsClickInfo) {
                // Do nothing
            }
        });

        // 17 matches the starting value of mapZoom, so the first switch to navigation stores it
        // correctly.
        mapView.setZoom(17, 0);
        mapView.setTilt(90f, 0);
        mapView.getOptions().setRotatable(true);

        // Until the first precise fix arrives, the marker and focus sit on the centre of the city
        // chosen in the preferences.
        City city = Cities.getById(getActivity(), PrefUtils.getCityDbId(getActivity()));
        if (city != null) {
            setUpMarkerPosition(city.getCenter());
        }
    }

    /**
     * Each call sets a new button listener holding the opposite value, so every tap flips
     * visibility and sets up the next flip. The button gets no listener until stands have loaded
     * successfully.
     */
    private void setStandsVisibility(boolean visibility) {
        if (mapManager != null) {
            mapManager.setVisibileStands(visibility);
        }

        if (standsButton != null) {
            standsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStandsVisibility(!visibility);
                }
            });
        }

        if (getActivity() != null && standsButton != null) {
            // The dark accent background with a white icon marks stands as shown; white with a
            // grey icon marks them hidden.
            if (visibility) {
                standsBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dpnk_accent_dark));
                standsButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bike_stand_white_24dp));
            } else {
                standsBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                standsButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bike_stand_grey600_24dp));
            }
        }
    }

    private LoadBicycleStands.Callback createCallback() {
        return new LoadBicycleStands.Callback() {
            @Override
            public void success(BicycleStands stands) {
                if (mapManager != null && getActivity() != null) {
                    mapManager.addBicycleStands(getActivity(), stands, MarkerLayerFactory.NORMAL);
                    // Stands start hidden after loading, which also sets up the toggle button.
                    setStandsVisibility(false);
                }
            }

            @Override
            public void failure(Exception e) {
                standsCallback = null;
            }
        };
    }

}
