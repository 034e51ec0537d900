/*
 * Shows turn-by-turn cycling navigation on a map: it draws the planned route and the recorded
 * track, keeps the map centred on the latest location, and fills the instruction panel. Data
 * arrives as EventBus messages (recorded locations, instructions, replan notices, lock state,
 * finish) and through the PlanChangedCallback and MapToggle calls from NavigationActivity. The
 * shared map state sits in MapManager, with route layers at index 0 and the recorded track at
 * index 1. The fragment registers on the bus after the view is built and unregisters before the
 * views are unbound, and freeMap decides whether new locations move the map.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nutiteq.core.MapPos;
import com.nutiteq.ui.ClickType;
import com.nutiteq.ui.MapClickInfo;
import com.nutiteq.ui.MapEventListener;
import com.nutiteq.ui.MapView;
import com.nutiteq.ui.VectorElementsClickInfo;
import com.nutiteq.vectorelements.Line;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.api.backend.Plan;
import cz.ixroza.cycleplanner.dbtasks.LoadBicycleStands;
import cz.ixroza.cycleplanner.messages.FinishedMessage;
import cz.ixroza.cycleplanner.messages.InstructionMessage;
import cz.ixroza.cycleplanner.messages.MapLockMessage;
import cz.ixroza.cycleplanner.messages.RecordedMessage;
import cz.ixroza.cycleplanner.messages.RedeliverMessage;
import cz.ixroza.cycleplanner.messages.ReplanRequestMessage;
import cz.ixroza.cycleplanner.pojos.BicycleStands;
import cz.ixroza.cycleplanner.ui.map.MapManager;
import cz.ixroza.cycleplanner.ui.map.MarkerLayerFactory;
import cz.ixroza.cycleplanner.utils.DirectionInstructionUtils;
import cz.ixroza.cycleplanner.utils.PrefUtils;
import cz.ixroza.cycleplanner.views.ZoomControlsSquare;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NavigationFragment extends Fragment implements NavigationActivity.MapToggle, NavigationActivity.PlanChangedCallback {

    private static final String TAG = NavigationFragment.class.getSimpleName();
    @Bind(R.id.center_btn)
    ImageButton centerBtn;
    @Bind(R.id.image_aux_instruction)
    ImageView imageAuxInstruction;
    @Bind(R.id.image_instruction)
    ImageView imageInstruction;
    private MapPos lastCenter;
    private MapManager mapManager;
    @Bind(R.id.mapview)
    MapView mapView;
    @Bind(R.id.nav_aux_box)
    LinearLayout navAuxBox;
    @Bind(R.id.nav_aux_dist)
    TextView navAuxDist;
    @Bind(R.id.nav_container)
    LinearLayout navContainer;
    @Bind(R.id.nav_container_text)
    LinearLayout navContainerText;
    @Bind(R.id.nav_length)
    TextView navLength;
    @Bind(R.id.nav_street)
    TextView navStreet;
    @Bind(R.id.no_gps_container)
    LinearLayout noGpsContainer;
    @Bind(R.id.zoomcontrols)
    ZoomControlsSquare zoomcontrols;

    /**
     * Remembered zoom levels for the two looks; each toggle saves the current zoom into the other
     * field before switching.
     */
    private float navZoom = 18f;
    private float mapZoom = 17f;
    /**
     * True when the user has unlocked the map; new locations then update lastCenter without moving
     * the view.
     */
    private boolean freeMap = false;

    @Bind(R.id.stands_button)
    ImageButton standsButton;

    @Bind(R.id.stands_background)
    RelativeLayout standsBackground;

    /**
     * Kept so the stand loader's callback can be dropped on failure.
     */
    private LoadBicycleStands.Callback standsCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The license is registered before inflation, so it is in place when the layout's MapView
        // is created.
        MapView.registerLicense("XTUMwQ0ZRQzFEX7qXMViicXCSEUXVUWt3cMkcS3FLPYumTZlHIHpFr3vAaTFfokwKSbRLIAgoTmhve3hztFQLVExLbEFqKCKgyWU5r2AzUGZkJUPgnVUbFv7oPxTbQ1tdC8ORFT4gSBR6IuHvVP34el2wvRSgYOZaAO9qWADGc7B0VOVkNPPuQX48fVg2SUGCrYBbmplkkI08YfJaHPLkLSBdOmk9MsE8ZRL9JYewGUXoImX9HsH1SNw=", getActivity());

        View rootView = inflater.inflate(R.layout.navigation_fragment, container, false);
        ButterKnife.bind(this, rootView);
        // A debouncing listener ignores rapid repeat taps on the center button.
        centerBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                setAutoCentering();
            }
        });
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // MapManager is built here instead of in onCreateView because it needs the activity, and
        // setUpMap below depends on it.
        mapManager = MapManager.getInstance(getActivity(), mapView);

        // Registration comes before the RedeliverMessage post so any state resent in reply reaches
        // this fragment.
        EventBus.getDefault().register(this);
        setUpMap(null, 0);
        EventBus.getDefault().post(new RedeliverMessage());

        // Starts hidden; onResume, which runs after this, applies the show-navigation preference.
        navContainer.setVisibility(View.GONE);
    }

    @Override
    public void onPlanChanged(Plan plan, long planId) {
        // Plan ids start at 1 while route indexes start at 0: planId 1 gives index 0 and planId 3
        // gives index 2.
        setUpMap(plan, (int) (planId - 1));
    }

    /**
     * Delivered on the main thread, so it may change button visibility and move the map directly.
     */
    public void onEventMainThread(MapLockMessage message) {
        if (message.isLocked()) {
            setAutoCentering();
        } else {
            setFree();
        }
    }

    /**
     * Handles each new recorded location: a good fix shows the panel, turns the map, redraws the
     * track and moves the marker, while a poor fix swaps the panel for the no-GPS notice.
     */
    public void onEvent(RecordedMessage event) {
        Log.d(TAG, "received RecM");
        List<Location> recordedLocations = event.record.getLocations();
        Location location = event.getLatest();
        // The float accuracy is cut to an int, so 15.9 m counts as 15 and still shows
        // instructions, while 16.0 m hides them.
        int locationAccuracy = (int) location.getAccuracy();

        // An accuracy of 0 skips the update entirely, leaving the map and panel as they were.
        if (locationAccuracy != 0) {
            if (locationAccuracy > 15) {
                hideInstructions();
            } else {
                setUpBearing(location);
                showInstructions();

                // A line needs at least two points, so a single location draws no track.
                if (recordedLocations.size() > 1) {
                    Line recordedLine = mapManager.setUpLine(getActivity(), recordedLocations, R.color.recorded);
                    // Layer 1 is emptied first so only the latest full track is shown, not one
                    // line per update.
                    mapManager.getLineLayerData(1).removeAll();
                    mapManager.getLineLayerData(1).add(recordedLine);
                }

                setUpMarkerPosition(location);
            }
        }

    }



    /**
     * Fills the main instruction and, when a second manoeuvre follows, the auxiliary box;
     * visibility is set again because a replan warning may have hidden the image.
     */
    public void onEvent(InstructionMessage message) {
        imageInstruction.setVisibility(View.VISIBLE);
        imageInstruction.setImageResource(DirectionInstructionUtils.getDirectionImageIdLarge(message.getManoeuvreType()));
        navStreet.setText(message.getStreet());
        navLength.setText(message.getDistanceToThisNode());
        imageInstruction.setColorFilter(ContextCompat.getColor(getActivity(), R.color.dark_white));

        if (message.hasAuxiliary()) {
            imageAuxInstruction.setImageResource(DirectionInstructionUtils.getDirectionImageIdMedium(message.getAuxiliaryManeuvreType()));
            imageAuxInstruction.setColorFilter(ContextCompat.getColor(getActivity(), R.color.dark_white));
            navAuxDist.setText(message.getLength());

            navAuxBox.setVisibility(View.VISIBLE);
        } else {
            navAuxBox.setVisibility(View.GONE);
        }
    }

    /**
     * When no replan happens the route is too far away, so the instruction is replaced by a
     * warning text and the distance and auxiliary box are cleared.
     */
    public void onEvent(ReplanRequestMessage message) {
        if (!message.doReplan()) {
            imageInstruction.setVisibility(View.GONE);
            navStreet.setText(R.string.navigation_too_far_warning);
            navLength.setText("");
            navAuxBox.setVisibility(View.GONE);
        }
    }

    public void onEvent(FinishedMessage message){
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Turns the map against the travel bearing so travel points up, but only when the rotation
     * preference is on and the fix has a bearing.
     */
    private void setUpBearing(Location location) {
        if (PrefUtils.getRotationNavigationPrefs(getActivity())) {
            if (location.hasBearing()) {
                float bear = location.getBearing();
                float rotation;
                // Bearing 90 gives rotation -90, 270 gives 360 - 270 = 90, 180 stays 180, and 360
                // or anything larger gives 0.
                if (bear < 180) {
                    rotation = -bear;
                } else if (bear == 180) {
                    rotation = 180;
                } else if (bear < 360) {
                    rotation = 360 - bear;
                } else if (bear == 360) {
                    rotation = 0;
                } else {
                    rotation = 0;
                }
                // Animates over 0.3 seconds rather than jumping.
                mapView.setMapRotation(rotation, 0.3f);
            }
        }
    }

    /**
     * Both panel helpers do nothing when the navigation preference is off, so the panel stays as
     * onResume left it.
     */
    private void showInstructions() {
        if (PrefUtils.getShowNavigationPrefs(getActivity())) {
            navContainer.setVisibility(View.VISIBLE);
            noGpsContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void hideInstructions() {
        if (PrefUtils.getShowNavigationPrefs(getActivity())) {
            navContainer.setVisibility(View.INVISIBLE);
            noGpsContainer.setVisibility(View.VISIBLE);
            navAuxBox.setVisibility(View.INVISIBLE);
        }
    }

    private void setUpMarkerPosition(Location location) {
        // MapPos takes longitude before latitude, the x/y order of WGS84; the projection turns it
        // into map coordinates.
        lastCenter = mapManager.getProjection().fromWgs84(new MapPos(location.getLongitude(), location.getLatitude()));
        // A map the user unlocked stays where it is; the center button returns to lastCenter.
        if (!freeMap) {
            mapView.setFocusPos(lastCenter, 0.2f);
        }
        Log.d(TAG, "setFocus");
    }


    /**
     * Reapplies the show-navigation preference each time the fragment returns, since it may have
     * changed meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!PrefUtils.getShowNavigationPrefs(getActivity())) {
            navContainer.setVisibility(View.GONE);
        } else {
            navContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called once with a null plan when the activity is created, to set listeners, load stands and
     * set the camera, and again on each plan change to draw that route at the given index.
     */
    private void setUpMap(Plan plan, int index) {
        if (plan != null) {
            Line line = mapManager.setUpLine(getActivity(), plan, index);
            Line background = mapManager.setUpBackgroundLine(getActivity(), plan, index);
            // Old route lines are cleaned before adding the new pair, so switching plans does not
            // stack routes.
            mapManager.clean();
            mapManager.getLineBackgroundData(0).add(background);
            mapManager.getLineLayerData(0).add(line);
        }
        zoomcontrols.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.zoom(1f, 0.3f);
            }
        });
        zoomcontrols.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.zoom(-1f, 0.3f);
            }
        });
        // The stands are loaded again on every call, each time with a fresh callback.
        standsCallback = createCallback();
        if (getActivity() != null) {
            new LoadBicycleStands(getActivity(), standsCallback).execute();
        }

        mapView.setMapEventListener(new MapEventListener() {
            @Override
            public void onMapMoved() {

            }

            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // Only a double tap zooms, one step in, towards the tapped point.
                if (mapClickInfo.getClickType().equals(ClickType.CLICK_TYPE_DOUBLE))
                    mapView.zoom(1f, mapClickInfo.getClickPos(), 0.3f);
            }

            @Override
            public void onVectorElementClicked(VectorElementsClickInfo vectorElementsClickInfo) {

            }
        });
        // Duration 0 sets tilt and zoom at once, with no animation.
        mapView.setTilt(40, 0);
        mapView.setZoom(18, 0);
        mapView.getOptions().setRotatable(true);

        if (plan != null) {
            // Requires the plan to have at least one step.
            setUpMarkerPosition(plan.getSteps().get(0).getCoordinate().asLocation());
        }
    }

    /**
     * Unlocks the map and shows the center button as the way back.
     */
    private void setFree() {
        freeMap = true;
        centerBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Locks the map and jumps back to the last known position if one exists and the view is still
     * bound.
     */
    private void setAutoCentering() {
        freeMap = false;
        centerBtn.setVisibility(View.GONE);
        if (lastCenter != null && mapView != null) {
            mapView.setFocusPos(lastCenter, 0.2f);
        }
    }

    /**
     * Example: at zoom 15 in map look, this saves 15 as mapZoom and zooms to navZoom (18 at first)
     * with a 30-degree tilt.
     */
    @Override
    public void setNavLook() {
        if (mapView != null) {
            mapZoom = mapView.getZoom();
            mapView.setTilt(30, 0.2f);
            mapView.setZoom(navZoom, 0.2f);
        }
    }

    /**
     * Saves the navigation zoom, then restores the map zoom with a 90-degree tilt.
     */
    @Override
    public void setMapLook() {
        if (mapView != null) {
            navZoom = mapView.getZoom();
            mapView.setTilt(90, 0.2f);
            mapView.setZoom(mapZoom, 0.2f);
        }
    }

    /**
     * Applies the stand visibility and then rebinds the button so its next tap calls this with the
     * opposite value, making it a toggle that needs no separate state field.
     */
    private void setStandsVisibility(final boolean visibility) {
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

        // The background is only recoloured when standsButton is bound, as both views are bound
        // together.
        if (getActivity() != null && standsButton != null) {
            if (visibility) {
                standsBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dpnk_accent_dark));
                standsButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bike_stand_white_24dp));
            } else {
                standsBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                standsButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bike_stand_grey600_24dp));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, so no event may reach them after this. The fragment
        // registers again in onActivityCreated, which follows each new view.
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
        // A null mapManager makes a stand load that ends later skip adding markers.
        mapManager = null;
    }

    /**
     * The callback checks mapManager and the activity on success, because loading can finish after
     * the view is destroyed.
     */
    private LoadBicycleStands.Callback createCallback() {
        return new LoadBicycleStands.Callback() {
            @Override
            public void success(BicycleStands stands) {
                if (mapManager != null && getActivity() != null) {
                    mapManager.addBicycleStands(getActivity(), stands, MarkerLayerFactory.NORMAL);
                    // Stands are added and then hidden, so they appear only after the user taps
                    // the stands button.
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
