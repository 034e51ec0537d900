/*
 * Shows the planned route alternatives on a map, each with a coloured line, an outline line and
 * markers. The host activity drives it through three callbacks. onRouteChanged stores a new plan
 * list and rebuilds every line. onRouteProfileChanged raises one plan to the top layer, colours
 * it, draws its markers and fits the camera to it. onMapCenterChanged zooms to a point. lines,
 * bLines and plansSpecialPoints share plan indexes, while lineOrder maps draw layers to plan
 * indexes.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nutiteq.core.MapBounds;
import com.nutiteq.core.MapPos;
import com.nutiteq.core.MapRange;
import com.nutiteq.core.ScreenBounds;
import com.nutiteq.core.ScreenPos;
import com.nutiteq.styles.LineStyle;
import com.nutiteq.ui.ClickType;
import com.nutiteq.ui.MapClickInfo;
import com.nutiteq.ui.MapEventListener;
import com.nutiteq.ui.MapView;
import com.nutiteq.ui.VectorElementsClickInfo;
import com.nutiteq.vectorelements.Line;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.api.backend.BoundingBox;
import cz.ixroza.cycleplanner.api.backend.Plan;
import cz.ixroza.cycleplanner.api.backend.PlanStep;
import cz.ixroza.cycleplanner.dbtasks.Cities;
import cz.ixroza.cycleplanner.pojos.City;
import cz.ixroza.cycleplanner.pojos.SpecialSteps;
import cz.ixroza.cycleplanner.ui.map.MapManager;
import cz.ixroza.cycleplanner.ui.map.MarkerLayerFactory;
import cz.ixroza.cycleplanner.utils.PlanUtils;
import cz.ixroza.cycleplanner.utils.PrefUtils;
import cz.ixroza.cycleplanner.views.ZoomControlsSquare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class RouteFragment extends Fragment implements RouteActivity.RouteProfileCallback,
        RouteActivity.RouteChangedCallback, RouteActivity.MapCenterCallback {
    /**
     * Only a capacity hint for the per-plan lists; they still grow if more plans arrive.
     */
    public static final int PLAN_COUNT = 4;
    private static final String TAG = RouteFragment.class.getSimpleName();
    @Bind(R.id.mapview)
    MapView mapView;
    @Bind(R.id.zoomcontrols)
    ZoomControlsSquare zoomControls;
    private MapManager mapManager;
    private MapBounds currentBounds;
    /**
     * Origin, waypoints and destination of each plan, stored at that plan's index.
     */
    private List<SpecialSteps> plansSpecialPoints = new ArrayList<>(PLAN_COUNT);
    private List<Line> lines = new ArrayList<>(PLAN_COUNT);
    /**
     * Outline lines, parallel to lines by plan index.
     */
    private List<Line> bLines = new ArrayList<>(PLAN_COUNT);
    /**
     * Plan indexes in layer order: entry i goes into layer i. The last entry is the selected plan
     * and the only one enableRoute colours.
     */
    private LinkedList<Integer> lineOrder = new LinkedList<>(Arrays.asList(3, 2, 1, 0));
    private List<Plan> plans;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Long startTime = System.currentTimeMillis();

        MapView.registerLicense("YOUR_NUTITEQ_LICENSE_KEY", getActivity());
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.route_fragment, container, false);
        ButterKnife.bind(this, rootView);

        Long beforeSetUp = System.currentTimeMillis();
        // Times are millisecond differences divided by 1000, so they are logged in seconds.
        Log.d(TAG, "before setUpMap time " + ((beforeSetUp - startTime) / 1000f));

        setUpMap();

        Long endTime = System.currentTimeMillis();
        Log.d(TAG, "onCreateView time " + ((endTime - startTime) / 1000f));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls mapView and zoomControls. With mapManager also null, moveToBounds then
        // skips any late layout callback.
        ButterKnife.unbind(this);
        mapManager = null;
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void setBoundingBox(Plan plan) {
        // wgs84 et all projection
        BoundingBox boundingBox = plan.getBoundingBox();
        // MapPos takes longitude as x and latitude as y. Both corners are projected from WGS84
        // into the map projection before the bounds are built.
        MapPos topLeft = mapManager.getProjection().fromWgs84(new MapPos(boundingBox.getTopLeft().getLon(), boundingBox.getTopLeft().getLat()));
        MapPos bottomRight = mapManager.getProjection().fromWgs84(new MapPos(boundingBox.getBottomRight().getLon(), boundingBox.getBottomRight().getLat()));
        // Kept so moveToBounds can refit the same area after a resize.
        currentBounds = new MapBounds(topLeft, bottomRight);

        moveToBounds();
    }

    private void setBoundingBox(City city) {
        // wgs84 et all projection
        MapPos topLeft = mapManager.getProjection().fromWgs84(new MapPos(city.getBoxLeftLongitude(), city.getBoxTopLatitude()));
        MapPos bottomRight = mapManager.getProjection().fromWgs84(new MapPos(city.getBoxRightLongitude(), city.getBoxBottomLatitude()));
        currentBounds = new MapBounds(topLeft, bottomRight);

        moveToBounds();
    }

    private void moveToBounds() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        // Fits into the whole display size, not the map view's own size.
        ScreenBounds screenBounds = new ScreenBounds(new ScreenPos(0f, 0f), new ScreenPos(width, height));
        // Guarded because the layout listener can call this after onDestroyView has cleared the
        // manager and views.
        if (currentBounds != null && mapManager != null && mapView != null) {
            mapView.moveToFitBounds(currentBounds, screenBounds, true, 0.5f);
        }
    }

    private void setUpMap() {
        mapManager = MapManager.getInstance(getActivity(), mapView);

        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zooms in one level per tap, animated over 0.3 seconds; the zoom-out button does
                // the same with -1.
                mapView.zoom(1f, 0.3f);
            }
        });
        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.zoom(-1f, 0.3f);
            }
        });
        mapView.setMapEventListener(new MapEventListener() {
            @Override
            public void onMapMoved() {

            }

            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // Only double taps react, zooming in one level around the tapped point; single
                // taps and element clicks do nothing.
                if (mapClickInfo.getClickType().equals(ClickType.CLICK_TYPE_DOUBLE)) {
                    mapView.zoom(1f, mapClickInfo.getClickPos(), 0.3f);
                }
            }

            @Override
            public void onVectorElementClicked(VectorElementsClickInfo vectorElementsClickInfo) {

            }
        });

        if (getActivity() != null) {
            // Starts the camera on the box of the city whose id is stored in preferences, until a
            // plan is selected.
            City city = Cities.getById(getActivity(), PrefUtils.getCityDbId(getActivity()));
            setBoundingBox(city);
        }

        // Equal minimum and maximum pin the tilt at 90 degrees, so the user cannot tilt the view.
        mapView.getOptions().setTiltRange(new MapRange(90f, 90f));
    }

    /**
     * Builds one line and one outline per plan in list order, so a plan index is also a list
     * index, replacing those of earlier plans. Every line starts in the disabled colour, and the
     * draw order starts from the last plan up to plan 0. Then the draw order and the stored
     * profile are applied.
     */
    private void setUpPlans() {
        // Clearing first makes a new plan list replace the old entries instead of appending to
        // them.
        lines.clear();
        bLines.clear();
        plansSpecialPoints.clear();
        lineOrder.clear();
        int planIndex = 0;
        for (Plan plan : plans) {
            Line line = mapManager.setUpLine(getActivity(), plan, planIndex);
            // Every line starts greyed; drawNewOrder later colours only the top one.
            line.setStyle(MapManager.updateColor(line.getStyle(), ContextCompat.getColor(getActivity(), R.color.route_disabled)));
            lines.add(line);

            Line bLine = mapManager.setUpBackgroundLine(getActivity(), plan, planIndex);
            bLines.add(bLine);
            // addFirst puts each later plan in front. For example, three plans give [2, 1, 0]:
            // plan 2 goes into layer 0 and plan 0 into layer 2.
            lineOrder.addFirst(planIndex);
            planIndex++;
        }
        for (int i = 3; i <= 0; i--) {
            mapManager.getLineBackgroundData(i).add(bLines.get(3 - i));
            mapManager.getLineLayerData(i).add(lines.get(3 - i));
        }
        for (Plan plan : plans) {
            // The index in plansSpecialPoints matches the plan index that onRouteProfileChanged
            // uses.
            SpecialSteps specials = PlanUtils.getSpecialSteps(plan);
            plansSpecialPoints.add(specials);
        }

        mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.d(TAG, String.format("resize: %d, %d, %d, %d, %d, %d, %d, %d", left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
                // Refits the current bounds whenever the map view's size changes, including its
                // first layout.
                moveToBounds();
            }
        });

        if (getActivity() != null) {
            // Colours and the stored profile both need an attached activity.
            drawNewOrder();
            onRouteProfileChanged(PrefUtils.getPlanProfileIndex(getActivity()));
        }
    }

    private void drawMarkers(SpecialSteps specials) {
        Log.d(TAG, "redrawing markers");
        // Clears the previous plan's markers. Origin and destination are optional; waypoints are
        // drawn in list order.
        mapManager.getMarkerData().removeAll();
        if (specials.getOrigin() != null) {
            mapManager.getMarkerData().add(MarkerLayerFactory.createCircleMarker(getActivity(), mapManager.getProjection(), Pin.ORIGIN, specials.getOrigin()));
        }
        for (PlanStep step : specials.getWaypoints()) {
            mapManager.getMarkerData().add(MarkerLayerFactory.createCircleMarker(getActivity(), mapManager.getProjection(), Pin.WAYPOINT, step));
        }
        if (specials.getDestination() != null) {
            mapManager.getMarkerData().add(MarkerLayerFactory.createCircleMarker(getActivity(), mapManager.getProjection(), Pin.DESTINATION, specials.getDestination()));
        }
    }

    private void disableRoute(int index) {
        Line line = lines.get(index);
        LineStyle lineStyle = line.getStyle();
        LineStyle updatedLineStyle = MapManager.updateColor(lineStyle, ContextCompat.getColor(getActivity(), R.color.route_disabled));
        line.setStyle(updatedLineStyle);
    }

    private void enableRoute(int index) {
        // route_colors is indexed by plan index, so it needs an entry for every plan.
        int[] routeColors = getResources().getIntArray(R.array.route_colors);
        Line line = lines.get(index);
        LineStyle lineStyle = line.getStyle();
        LineStyle updatedLineStyle = MapManager.updateColor(lineStyle, routeColors[index]);
        line.setStyle(updatedLineStyle);
    }

    private void pullToTop(int index) {
        // Does nothing when index is already on top. Otherwise the old top is greyed, index moves
        // to the end and the layers are redrawn. For example, [3, 2, 1, 0] with index 2 becomes
        // [3, 1, 0, 2], so layer 3 holds plan 2 in routeColors[2]. The redraw runs only if index
        // was in the order.
        if (lineOrder.getLast() != index) {
            disableRoute(lineOrder.getLast());
            if (lineOrder.removeFirstOccurrence(index)) {
                lineOrder.add(index);
                drawNewOrder();
            }
        }
    }

    private void drawNewOrder() {
        int planCount = 0;
        if (plans != null) {
            // The layer count follows plans.size(), so lineOrder, lines and bLines must hold at
            // least that many entries, as setUpPlans builds them.
            planCount = plans.size();
        }
        for (int i = 0; i < planCount; i++) {
            // Every layer is emptied before any is refilled, so a line moved to another layer
            // never shows in two.
            mapManager.getLineLayerData(i).removeAll();
            mapManager.getLineBackgroundData(i).removeAll();
        }
        for (int i = 0; i < planCount; i++) {
            // Each layer receives the outline and the line of the plan listed at that position in
            // lineOrder.
            mapManager.getLineBackgroundData(i).add(bLines.get(lineOrder.get(i)));
            mapManager.getLineLayerData(i).add(lines.get(lineOrder.get(i)));
        }
        enableRoute(lineOrder.getLast());
    }

    @Override
    public void onRouteProfileChanged(int position) {
        // position is a plan index below plans.size(), and onRouteChanged must already have set
        // plans.
        pullToTop(position);
        drawMarkers(plansSpecialPoints.get(position));
        setBoundingBox(plans.get(position));
    }

    @Override
    public void onRouteChanged(List<Plan> plans) {
        // Null lists and lists equal to the current one (List.equals compares element by element)
        // are ignored, so only a changed route rebuilds the lines.
        if (plans != null && !plans.equals(this.plans)) {
            this.plans = plans;
            setUpPlans();
        }
    }

    @Override
    public void onMapCenterChanged(double lat, double lon) {
        // Arguments arrive as lat, lon, but MapPos takes lon first. The zoom to level 17 and the
        // refocus are both animated over 0.2 seconds.
        MapPos clickedPos = mapManager.getProjection().fromWgs84(new MapPos(lon, lat));
        mapView.setZoom(17.0f, clickedPos, 0.2f);
        mapView.setFocusPos(clickedPos, 0.2f);
    }

}
