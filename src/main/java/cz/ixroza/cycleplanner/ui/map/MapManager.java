/*
 * Keeps one shared map manager for a cycling map: a vector-tile base map loaded online through a
 * persistent disk cache, four pairs of route line sources (background and foreground), a stands
 * layer and a markers layer. getInstance builds these once and attaches them to whichever MapView
 * it is given, and initMapView clears all drawn data first. The line builders turn WGS84
 * coordinates into EPSG3857 meters and return Line objects, which callers add to the sources from
 * getLineLayerData or getLineBackgroundData. The fields crosshair, circledStand and clickLabel
 * track the user position, the selected stand and the popup, so that fitForNearestStand and later
 * redraws can use them.
 */
package cz.ixroza.cycleplanner.ui.map;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nutiteq.core.MapBounds;
import com.nutiteq.core.MapPos;
import com.nutiteq.core.MapRange;
import com.nutiteq.core.MapVec;
import com.nutiteq.core.ScreenBounds;
import com.nutiteq.core.ScreenPos;
import com.nutiteq.datasources.LocalVectorDataSource;
import com.nutiteq.datasources.NutiteqOnlineTileDataSource;
import com.nutiteq.datasources.PersistentCacheTileDataSource;
import com.nutiteq.datasources.TileDataSource;
import com.nutiteq.graphics.Color;
import com.nutiteq.layers.VectorLayer;
import com.nutiteq.layers.VectorTileLayer;
import com.nutiteq.projections.EPSG3857;
import com.nutiteq.projections.Projection;
import com.nutiteq.styles.LineJointType;
import com.nutiteq.styles.LineStyle;
import com.nutiteq.styles.LineStyleBuilder;
import com.nutiteq.ui.MapView;
import com.nutiteq.utils.AssetUtils;
import com.nutiteq.vectorelements.BalloonPopup;
import com.nutiteq.vectorelements.Line;
import com.nutiteq.vectorelements.Marker;
import com.nutiteq.vectorelements.VectorElement;
import com.nutiteq.vectortiles.MBVectorTileDecoder;
import com.nutiteq.vectortiles.MBVectorTileStyleSet;
import com.nutiteq.wrappedcommons.MapPosVector;
import com.nutiteq.wrappedcommons.UnsignedCharVector;
import com.nutiteq.wrappedcommons.VectorElementVector;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.api.backend.Plan;
import cz.ixroza.cycleplanner.api.backend.PlanStep;
import cz.ixroza.cycleplanner.pojos.BicycleStands;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapManager {

    private static final String TAG = MapManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and then reused by every later caller.
     */
    private static MapManager instance;

    private EPSG3857 proj;
    /**
     * Foreground route sources; the list index is the route slot and lines up with dataBackground
     * at the same index.
     */
    private List<LocalVectorDataSource> data;
    /**
     * Background route sources, drawn beneath the foreground source of the same index so a wider
     * line shows as an outline.
     */
    private List<LocalVectorDataSource> dataBackground;
    private LocalVectorDataSource standsData;
    private VectorLayer standsLayer;
    private LocalVectorDataSource markersData;
    private VectorLayer markersLayer;
    private VectorTileLayer baseLayer;
    /**
     * The user location marker currently in markersData, or null when none is drawn.
     */
    private Marker crosshair;
    /**
     * The stand marker that currently carries the circled style, or null when no stand is
     * selected.
     */
    private Marker circledStand;
    /**
     * The single popup kept in standsData; a new one replaces the old.
     */
    private BalloonPopup clickLabel;


    /**
     * Builds every layer and data source without a MapView, so the same objects can be attached to
     * each new MapView.
     */
    private MapManager(final Context context) {

        proj = new EPSG3857();
        data = new ArrayList<LocalVectorDataSource>(4);
        dataBackground = new ArrayList<LocalVectorDataSource>(4);

        UnsignedCharVector szBytes = AssetUtils.loadBytes("nutibright.zip");
        MBVectorTileStyleSet styleSet = new MBVectorTileStyleSet(szBytes);
        MBVectorTileDecoder tileDecoder = new MBVectorTileDecoder(styleSet);
        // Both style parameters are set on the decoder before the base layer is created with it.
        tileDecoder.setStyleParameter("markers3d", "1");
        tileDecoder.setStyleParameter("texts3d", "1");

        TileDataSource baseSource = createTileDataSource(context);
        baseLayer = new VectorTileLayer(baseSource, tileDecoder);

        // Exactly four slots are created, which matches the four-step loop in initMapView, so
        // route indexes must be 0 to 3.
        for (int i = 0; i < 4; i++) {
            data.add(new LocalVectorDataSource(proj));
            dataBackground.add(new LocalVectorDataSource(proj));
        }

        standsData = new LocalVectorDataSource(proj);
        standsLayer = new VectorLayer(standsData);
        // Stand markers show only from zoom 15 through 24.
        standsLayer.setVisibleZoomRange(new MapRange(15, 24));

        markersData = new LocalVectorDataSource(proj);
        markersLayer = new VectorLayer(markersData);
    }

    /**
     * The context is used only when the instance is first created and is ignored after that. Every
     * call re-attaches to the given mapView, which clears all data already drawn.
     */
    public static MapManager getInstance(final Context context, MapView mapView) {
        if (instance == null) {
            instance = new MapManager(context);
        }
        instance.initMapView(mapView);
        return instance;
    }

    /**
     * Clears the data, then adds layers from bottom to top: the base map, then each slot's
     * background layer followed by its foreground layer, then stands, then markers. Later layers
     * draw on top, so markers cover route lines. The route sources get new VectorLayer wrappers on
     * each call, while the stands and markers layer objects are reused.
     */
    public void initMapView(MapView mapView) {
        clean();

        mapView.getOptions().setTileThreadPoolSize(2);
        mapView.getLayers().add(baseLayer);

        // layers on top of base map are added in z-index order to show paths behind icons
        for (int i = 0; i < 4; i++) {
            mapView.getLayers().add(new VectorLayer(dataBackground.get(i)));
            mapView.getLayers().add(new VectorLayer(data.get(i)));
        }

        mapView.getLayers().add(standsLayer);
        mapView.getLayers().add(markersLayer);

        // A duration of 0 sets zoom 18 at once, with no animation.
        mapView.setZoom(18, 0);
        mapView.getOptions().setRotatable(false);
        mapView.getOptions().setKineticPan(true);
    }

    /**
     * Only the elements in the sources are removed; the crosshair, circledStand and clickLabel
     * fields keep their references.
     */
    public void clean() {
        for (LocalVectorDataSource aData : data) {
            aData.removeAll();
        }
        for (LocalVectorDataSource aData : dataBackground) {
            aData.removeAll();
        }
        standsData.removeAll();
        markersData.removeAll();
    }

    /**
     * Each percentage is halved before it is scaled by the display size. For example, a width of
     * 1080 px and percentageX 0.5 give 1080 × 0.25 = 270 px. A null activity leaves the offset
     * unchanged.
     */
    public void setShiftFocus(Activity activity, MapView mapView, float percentageX, float percentageY) {
        if (activity != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int visibleHeight = displayMetrics.heightPixels;
            int visibleWidth = displayMetrics.widthPixels;

            ScreenPos focusPoint = new ScreenPos(visibleWidth * (percentageX / 2), visibleHeight * (percentageY / 2));
            mapView.getOptions().setFocusPointOffset(focusPoint);
        }
    }

    /**
     * Returns a new style that copies the width, end type, joint type and stretch factor of
     * lineStyle and takes only its colour from the color argument.
     */
    public static LineStyle updateColor(LineStyle lineStyle, int color) {
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(lineStyle.getWidth());
        lineStyleBuilder.setColor(new Color(color));
        lineStyleBuilder.setLineEndType(lineStyle.getLineEndType());
        lineStyleBuilder.setLineJointType(lineStyle.getLineJointType());
        lineStyleBuilder.setStretchFactor(lineStyle.getStretchFactor());
        return lineStyleBuilder.buildStyle();
    }

    public Projection getProjection() {
        return proj;
    }

    public LocalVectorDataSource getMarkerData() {
        return markersData;
    }

    public LocalVectorDataSource getStandsData() {
        return standsData;
    }

    /**
     * Removes the previous popup from standsData before storing the new one, so passing null acts
     * like removeClickLabel.
     */
    public void addClickLabel(BalloonPopup balloonPopup) {
        if(clickLabel != null) {
            standsData.remove(clickLabel);
        }
        clickLabel = balloonPopup;
        if(clickLabel != null) {
            standsData.add(clickLabel);
        }
    }

    public void removeClickLabel() {
        if(clickLabel != null) {
            standsData.remove(clickLabel);
            clickLabel = null;
        }
    }

    /**
     * The index must be 0 to 3, or ArrayList throws IndexOutOfBoundsException.
     */
    public LocalVectorDataSource getLineLayerData(int index) {
        return data.get(index);
    }

    public LocalVectorDataSource getLineBackgroundData(int index) {
        return dataBackground.get(index);
    }

    /**
     * The layer is hidden while markers are added and shown again afterwards, so it ends up
     * visible even after setVisibileStands(false). Each marker gets its array position i as its
     * id, which findMarkerWithId later searches for. The lons, lats and descriptions arrays must
     * each hold at least response.length entries.
     */
    public void addBicycleStands(@NonNull Context context, BicycleStands response, int standartType){
        long time0 = System.currentTimeMillis();
        Log.d(TAG, "Going to add markers: " + response.length);
        standsLayer.setVisible(false);
        for(int i = 0; i < response.length; i++){
            Marker marker = MarkerLayerFactory.createBicycleStandMarker(context, getProjection(),
                    response.lons[i], response.lats[i], response.descriptions[i], i, standartType);

            standsData.add(marker);
        }
        standsLayer.setVisible(true);
        Log.d(TAG, "add to map in: " + (System.currentTimeMillis() - time0));
    }

    public void setVisibileStands(boolean visibility) {
        standsLayer.setVisible(visibility);
    }

    /**
     * Scans forward from position index, where a marker added with that id usually sits, and stops
     * at the first element with the id. If that finds nothing, or finds an element that is not a
     * Marker, it scans backward from min(index, size) - 1 down to 0. For example, with size 10 and
     * index 12 the forward loop does not run, and the backward loop checks positions 9 down to 0.
     * The scans are needed because other elements, such as the click popup, also live in
     * standsData and can shift positions.
     */
    @Nullable
    public Marker findMarkerWithId(int index){
        VectorElementVector all = standsData.getAll();
        Marker stand = null;
        for(int i = index; i < all.size(); i++){
            VectorElement element = all.get(i);
            if(MarkerLayerFactory.hasThisId(index, element)) {
                if(element instanceof Marker){
                    stand = (Marker) element;
                }
                break;
            }
        }
        if(stand == null) {
            for (int i = Math.min(index, (int) all.size()) - 1; i >= 0; i--) {
                VectorElement element = all.get(i);
                if (MarkerLayerFactory.hasThisId(index, element)) {
                    if (element instanceof Marker) {
                        stand = (Marker) element;
                    }
                    break;
                }
            }
        }
        return stand;
    }


    /**
     * Returns true when the selection is changed. It puts the plain standartType style back on the
     * previous stand and gives the CIRCLED_SECONDARY style to the stand found by id. It returns
     * false only when both stands exist and already have equal styles. If no stand has the id, the
     * old circle is cleared, circledStand becomes null, and the method still returns true.
     */
    public boolean drawCircleStand(Context context, int currentStandID, int standartType) {
        Marker standWithId = findMarkerWithId(currentStandID);

        if(circledStand == null || standWithId == null ||
                !compare(circledStand.getStyle(), standWithId.getStyle()))
        {
            if(circledStand != null){
                circledStand.setStyle(MarkerLayerFactory.createBicycleStandMarkerStyle(context, standartType));
            }
            circledStand = standWithId;
            if(circledStand != null){
                Log.d(TAG, "drawing circle around");
                circledStand.setStyle(MarkerLayerFactory.createBicycleStandMarkerStyle(context, MarkerLayerFactory.CIRCLED_SECONDARY));
            }
            return true;
        }
        return false;
    }

    /**
     * Always replaces the marker in markersData. It returns true when the new marker is not equal
     * to the previous one, and always when there was no previous marker.
     */
    public boolean drawUserLocation(Context context, double lon, double lat, int styleType){
        if(crosshair != null){
            markersData.remove(crosshair);
        }
        Marker userLocationMarker = MarkerLayerFactory.createUserLocationMarker(context, getProjection(), lon, lat, styleType);
        boolean changed = !userLocationMarker.equals(crosshair);
        crosshair = userLocationMarker;
        markersData.add(crosshair);
        return changed;
    }

    public void removeUserLocation(){
        if(crosshair != null){
            markersData.remove(crosshair);
        }
        crosshair = null;
    }

    /**
     * The activity must not be null, because its display metrics are read right away. A temporary
     * source holds the crosshair and the circled stand so that their combined extent can be read.
     * The extent is then widened by 15% of its size on each side; for example, a 1000 m wide
     * extent grows by 150 m at each edge, to 1300 m. The result is fitted to the full display.
     */
    public void fitForNearestStand(Activity activity, MapView mapView) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        LocalVectorDataSource twoMarkers = new LocalVectorDataSource(getProjection());
        if(crosshair != null) {
            twoMarkers.add(crosshair);
        }
        if(circledStand != null) {
            twoMarkers.add(circledStand);
        }
        MapBounds extent = twoMarkers.getDataExtent();
        MapVec delta = extent.getDelta();
        double factor = 0.15;

        MapPos min = extent.getMin().add(delta.mul(-factor));
        MapPos max = extent.getMax().add(delta.mul(factor));
        extent = new MapBounds(min, max);
        ScreenBounds screenBounds = new ScreenBounds(new ScreenPos(0, 0), new ScreenPos(width, height));
        if(mapView != null) {
            mapView.moveToFitBounds(extent, screenBounds, true, 0.5f);
        }

    }

    /**
     * The colour comes from the route_colors array at position layer, so layer must be within that
     * array. Width 6 is narrower than the width 10 of setUpBackgroundLine, which lets the
     * background show around this line.
     */
    public Line setUpLine(Context context, Plan plan, int layer){
        int[] routeColors = context.getResources().getIntArray(R.array.route_colors);

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setColor(new Color(routeColors[layer]));
        lineStyleBuilder.setWidth(6);
        lineStyleBuilder.setLineJointType(LineJointType.LINE_JOINT_TYPE_ROUND);
        lineStyleBuilder.setStretchFactor(2);
        LineStyle lineStyle = lineStyleBuilder.buildStyle();

        MapPosVector coordinates = getCoordsFromPlan(plan);

        return new Line(coordinates, lineStyle);
    }

    /**
     * Keeps the step order and gives MapPos the longitude as x and the latitude as y before
     * projecting to meters.
     */
    private MapPosVector getCoordsFromPlan(Plan plan) {
        MapPosVector coordinates = new MapPosVector();
        for (PlanStep step : plan.getSteps()){
            MapPos wgs84 = new MapPos(step.getCoordinate().getLon(), step.getCoordinate().getLat());
            MapPos meters = proj.fromWgs84(wgs84);
            coordinates.add(meters);
        }
        return coordinates;
    }

    /**
     * Joins all points into one line, with colour taken from a colour resource and width 4.
     */
    public Line setUpLine(Context context, List<Location> points, @ColorRes int colorId){
        MapPosVector coordinates = new MapPosVector();
        for (Location point : points){
            MapPos wgs84 = new MapPos(point.getLongitude(), point.getLatitude());
            MapPos meters = proj.fromWgs84(wgs84);
            coordinates.add(meters);
        }

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setColor(new Color(context.getResources().getColor(colorId)));
        lineStyleBuilder.setWidth(4);
        lineStyleBuilder.setLineJointType(LineJointType.LINE_JOINT_TYPE_ROUND);
        lineStyleBuilder.setStretchFactor(2);
        LineStyle lineStyle = lineStyleBuilder.buildStyle();

        return new Line(coordinates, lineStyle);
    }

    /**
     * Starts a new line wherever two consecutive points are more than 400 meters apart, as
     * measured by Location.distanceTo. For example, A and B 50 m apart, then C 600 m beyond B,
     * give two lines: [A, B] and [C]. An empty points list still returns one line with no
     * coordinates, because the last list is always appended.
     */
    public Line[] setUpBikeLine(Context context, List<Location> points, @ColorRes int colorId){
        List<MapPosVector> listsOfCoords = new ArrayList<>();
        MapPosVector lastCoordinateList = new MapPosVector();
        Location last = null;


        for (Location point : points) {
            if (last == null) {
                MapPos wgs84 = new MapPos(point.getLongitude(), point.getLatitude());
                MapPos meters = proj.fromWgs84(wgs84);
                lastCoordinateList.add(meters);
            }
            else {
                // a gap longer than 400 m starts a new line segment
                if(last.distanceTo(point) > 400) {
                    listsOfCoords.add(lastCoordinateList);
                    lastCoordinateList = new MapPosVector();
                }
                MapPos wgs84 = new MapPos(point.getLongitude(), point.getLatitude());
                MapPos meters = proj.fromWgs84(wgs84);
                lastCoordinateList.add(meters);
            }
            last = point;
        }
        listsOfCoords.add(lastCoordinateList);

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setColor(new Color(context.getResources().getColor(colorId)));
        lineStyleBuilder.setWidth(4);
        lineStyleBuilder.setLineJointType(LineJointType.LINE_JOINT_TYPE_ROUND);
        lineStyleBuilder.setStretchFactor(2);
        LineStyle lineStyle = lineStyleBuilder.buildStyle();

        Line[] lines = new Line[listsOfCoords.size()];
        for (int i = 0; i < listsOfCoords.size(); i++) {
            lines[i] = new Line(listsOfCoords.get(i), lineStyle);
        }

        return lines;
    }

    /**
     * Uses the same plan coordinates as setUpLine, but with width 10 and one shared background
     * colour, so it reads as an outline when placed in the background source of the same slot.
     */
    public Line setUpBackgroundLine(Context context, Plan plan, int layer){
        int backgroundColor = context.getResources().getColor(R.color.route_background);
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setColor(new Color(backgroundColor));
        lineStyleBuilder.setWidth(10);
        lineStyleBuilder.setLineJointType(LineJointType.LINE_JOINT_TYPE_ROUND);
        lineStyleBuilder.setStretchFactor(2);
        LineStyle lineStyle = lineStyleBuilder.buildStyle();

        MapPosVector coordinates =  getCoordsFromPlan(plan);

        return new Line(coordinates, lineStyle);
    }
    /**
     * Wraps the online tile source in a persistent cache stored as mapcache.db under the app's
     * external files directory.
     */
    private TileDataSource createTileDataSource(Context context) {
        TileDataSource dataSource =  new NutiteqOnlineTileDataSource("nutiteq.osm");

        String cacheFile = context.getExternalFilesDir(null) + "/mapcache.db";
        Log.i(TAG, "cacheFile = " + cacheFile);
        return new PersistentCacheTileDataSource(dataSource, cacheFile);
    }

    /**
     * Null-safe equality: two nulls are equal, and otherwise it defers to equals on obj1.
     */
    private static boolean compare(Object obj1, Object obj2) {
        if (obj1 == null) {
            return obj2 == null;
        }
        return obj1.equals(obj2);
    }
}
