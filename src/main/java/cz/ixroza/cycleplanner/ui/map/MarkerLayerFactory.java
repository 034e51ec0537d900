/*
 * Builds Nutiteq map markers and balloon popups for places, plan steps, bicycle stands and the
 * user's position, converting WGS84 longitude/latitude through the supplied Projection. Creation
 * and click handling are linked through two metadata keys: markers store their popup text under
 * CLICK_TEXT and stand ids under ID_STRING, and hasThisId, createPopup and readPopupString read
 * them back from clicked elements. Stand, user-location and popup styles are built once per style
 * type and kept in the static Cache for every later call. Pin and circle markers instead decode
 * their bitmap and build a new style on every call.
 */
package cz.ixroza.cycleplanner.ui.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.nutiteq.core.MapPos;
import com.nutiteq.graphics.Color;
import com.nutiteq.projections.Projection;
import com.nutiteq.styles.BalloonPopupMargins;
import com.nutiteq.styles.BalloonPopupStyle;
import com.nutiteq.styles.BalloonPopupStyleBuilder;
import com.nutiteq.styles.BillboardOrientation;
import com.nutiteq.styles.MarkerStyle;
import com.nutiteq.styles.MarkerStyleBuilder;
import com.nutiteq.ui.VectorElementClickInfo;
import com.nutiteq.utils.BitmapUtils;
import com.nutiteq.vectorelements.BalloonPopup;
import com.nutiteq.vectorelements.Billboard;
import com.nutiteq.vectorelements.Marker;
import com.nutiteq.vectorelements.VectorElement;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.api.backend.PlanStep;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.ui.Pin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MarkerLayerFactory {

    public static final int CIRCLED_PRIMARY = 1;
    public static final int CIRCLED_SECONDARY = 2;
    public static final int MINIMAL = 3;
    public static final int NORMAL = 0;

    /**
     * Process-wide store of built styles, shared by all callers; an entry stays null until its
     * first request and is then reused for as long as the class is loaded.
     */
    private static class Cache {
        static MarkerStyle[] standStyle = new MarkerStyle[4];
        static MarkerStyle[] locationStyle = new MarkerStyle[4];
        /**
         * Null until createPopupStyle first runs.
         */
        static BalloonPopupStyle popupStyle = null;
    }

    /**
     * Metadata key for a stand id, written as a decimal string by createBicycleStandMarker and
     * compared by hasThisId.
     */
    public static final String ID_STRING = "IS";
    /**
     * Metadata key for popup text; an absent or empty value means createPopup yields no popup.
     */
    public static final String CLICK_TEXT = "CT";

    @IntDef({NORMAL, CIRCLED_PRIMARY, CIRCLED_SECONDARY,  MINIMAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MarkerStyleType{}

    /**
     * Pin marker tinted by pin type. No anchor point is set, unlike the circle and stand styles,
     * so the library's default anchor applies.
     */
    public static Marker createMarker(Context context, Projection proj, @Pin.Type int pinType, Place place) {
        // The resource is decoded again on every call; nothing here is cached.
        Bitmap bitmapMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_place_white_24dp);
        com.nutiteq.graphics.Bitmap markerBitmapPointer = BitmapUtils.createBitmapFromAndroidBitmap(bitmapMarker);

        // create marker style:
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(markerBitmapPointer);
        // The pin is drawn at size 30, three times the size 10 used for circle markers.
        markerStyleBuilder.setSize(30.0f);
        Color color;
        //set color according to pin type
        switch (pinType) {
            // Any pin type not listed falls to grey.
            case Pin.ORIGIN:
                color = new Color(ContextCompat.getColor(context, R.color.origin));
                break;
            case Pin.DESTINATION:
                color = new Color(ContextCompat.getColor(context, R.color.destination));
                break;
            case Pin.NEW_PLACE:
            case Pin.WAYPOINT:
                color = new Color(ContextCompat.getColor(context, R.color.new_place));
                break;
            default:
                color = new Color(ContextCompat.getColor(context, R.color.grey_700));
                break;
        }
        markerStyleBuilder.setColor(color);
        // A new style is built for each marker, so markers created here never share a style
        // object.
        final MarkerStyle sharedMarkerStyle = markerStyleBuilder.buildStyle();

        // define location of added markers:
        MapPos markerLocation = proj.fromWgs84(new MapPos(place.getLongitude(), place.getLatitude()));
        // add marker:
        final Marker marker = new Marker(markerLocation, sharedMarkerStyle);
        // An empty click text makes createPopup return null and readPopupString return "" for
        // these pins.
        marker.setMetaDataElement(CLICK_TEXT, "");

        return marker;
    }

    /**
     * Unpacks the place's longitude and latitude and delegates to the coordinate overload.
     */
    public static Marker createCircleMarker(Context context, Projection proj, @Pin.Type int pinType, Place place) {
        return createCircleMarker(context, proj, pinType, place.getLongitude(), place.getLatitude());
    }

    /**
     * Takes the step's coordinate; getLon comes first because the coordinate overload expects
     * longitude before latitude.
     */
    public static Marker createCircleMarker(Context context, Projection proj, @Pin.Type int pinType, PlanStep planStep) {
        return createCircleMarker(context, proj, pinType, planStep.getCoordinate().getLon(), planStep.getCoordinate().getLat());
    }

    /**
     * Small tinted dot at the given WGS84 point; it gets no metadata, so hasThisId is false for it
     * and createPopup returns null.
     */
    public static Marker createCircleMarker(Context context, Projection proj, @Pin.Type int pinType, double longitude, double latitude) {

        Bitmap bitmapMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_circle_point);
        com.nutiteq.graphics.Bitmap markerBitmapPointer = BitmapUtils.createBitmapFromAndroidBitmap(bitmapMarker);

        // create marker style:
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(markerBitmapPointer);
        markerStyleBuilder.setSize(10.0f);
        // Unlike createMarker, an explicit anchor of (0,0) is set here.
        markerStyleBuilder.setAnchorPoint(0,0);
        Color color;
        //set color according to pin type
        switch (pinType) {
            case Pin.ORIGIN:
                color = new Color(ContextCompat.getColor(context, R.color.origin));
                break;
            case Pin.DESTINATION:
                color = new Color(ContextCompat.getColor(context, R.color.destination));
                break;
            case Pin.NEW_PLACE:
            case Pin.WAYPOINT:
                color = new Color(ContextCompat.getColor(context, R.color.new_place));
                break;
            default:
                color = new Color(ContextCompat.getColor(context, R.color.grey_700));
                break;
        }
        markerStyleBuilder.setColor(color);
        final MarkerStyle sharedMarkerStyle = markerStyleBuilder.buildStyle();

        // define location of added markers:
        MapPos markerLocation = proj.fromWgs84(new MapPos(longitude, latitude));
        // add marker:
        return new Marker(markerLocation, sharedMarkerStyle);
    }

    /**
     * Matches a map element to a stand id by comparing string forms.
     */
    public static boolean hasThisId(int placeId, VectorElement element) {
        String id = element.getMetaDataElement(ID_STRING);

        // For example, placeId 42 matches only the metadata string "42"; a null id gives false.
        return id != null && String.valueOf(placeId).equals(id);
    }

    /**
     * Returns the cached stand style for styleType, building it on first request. The context is
     * used only on that first build, and later calls ignore it.
     */
    public static MarkerStyle createBicycleStandMarkerStyle(Context context, @MarkerStyleType int styleType) {
        if (Cache.standStyle[styleType] == null) {
            Color color;
            Bitmap bitmap;
            MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
            switch (styleType) {
                // The two circled variants get no tint colour, unlike the NORMAL and MINIMAL
                // branch.
                case CIRCLED_PRIMARY:
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bike_stand_circle_dpnk_main_24dp);
                    markerStyleBuilder.setSize(24.0f);
                    break;
                case CIRCLED_SECONDARY:
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bike_stand_circle_dpnk_accent_dark_24dp);
                    markerStyleBuilder.setSize(24.0f);
                    break;
                // MINIMAL gets the same bitmap, size and colour as NORMAL but is cached in its own
                // slot.
                case MINIMAL:
                case NORMAL:
                default:
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bike_stand_black_24dp);
                    markerStyleBuilder.setSize(16.0f);
                    color = new Color(ContextCompat.getColor(context, R.color.grey_700));
                    markerStyleBuilder.setColor(color);
                    break;
            }
            com.nutiteq.graphics.Bitmap standBitmapPointer = BitmapUtils.createBitmapFromAndroidBitmap(bitmap);

            // create common marker style, to be reused by all markers:
            markerStyleBuilder.setBitmap(standBitmapPointer);

            // Anchor (0,0) is applied to every stand style type.
            markerStyleBuilder.setAnchorPoint(0, 0);

            // Later calls with the same styleType return this one object, so all stands of that
            // type share it.
            Cache.standStyle[styleType] = markerStyleBuilder.buildStyle();
        }

        return Cache.standStyle[styleType];
    }

    /**
     * x is passed as the first WGS84 coordinate (longitude, matching the order used in
     * createMarker) and y as the second.
     */
    public static Marker createBicycleStandMarker(Context context, Projection proj, double x, double y, String popupText, int standId, @MarkerStyleType int styleType) {

        // Reuses the cached style, so creating many stands decodes each bitmap only once per style
        // type.
        MarkerStyle markerStyle = createBicycleStandMarkerStyle(context, styleType);

        // define location of added markers:
        MapPos markerLocation = proj.fromWgs84(new MapPos(x, y));
        // add marker:
        final Marker marker = new Marker(markerLocation, markerStyle);
        // The popup text is stored for createPopup and readPopupString; null or "" means no popup.
        marker.setMetaDataElement(CLICK_TEXT, popupText);
        // Stored as a string so that hasThisId can compare it with String.valueOf of a place id.
        marker.setMetaDataElement(ID_STRING, String.valueOf(standId));

        return marker;
    }

    /**
     * Returns the cached user-location style for styleType, building it on first request with the
     * context given at that time.
     */
    public static MarkerStyle createUserLocationMarkerStyle(Context context, @MarkerStyleType int styleType) {
        if (Cache.locationStyle[styleType] == null) {
            Color color;
            Bitmap bitmap;
            MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
            // CIRCLED_PRIMARY has no case here and takes the default branch, giving the same look
            // as NORMAL in its own cache slot.
            switch (styleType) {
                case CIRCLED_SECONDARY:
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crosshair_gps_with_circle_24dp);
                    markerStyleBuilder.setSize(24.0f);
                    break;
                case MINIMAL:
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_circle_point);
                    markerStyleBuilder.setSize(10.0f);
                    color = new Color(ContextCompat.getColor(context, R.color.dpnk_accent_dark));
                    markerStyleBuilder.setColor(color);
                    // MINIMAL is the only location style that sets a ground orientation mode.
                    markerStyleBuilder.setOrientationMode(BillboardOrientation.BILLBOARD_ORIENTATION_GROUND);
                    break;
                case NORMAL:
                default:
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_crosshairs_gps_black_24dp);
                    markerStyleBuilder.setSize(16.0f);
                    color = new Color(ContextCompat.getColor(context, R.color.grey_700));
                    markerStyleBuilder.setColor(color);
                    break;
            }
            com.nutiteq.graphics.Bitmap bitmapPointer = BitmapUtils.createBitmapFromAndroidBitmap(bitmap);

            // create common marker style, to be reused by all markers:
            markerStyleBuilder.setBitmap(bitmapPointer);

            markerStyleBuilder.setAnchorPoint(0, 0);

            Cache.locationStyle[styleType] = markerStyleBuilder.buildStyle();
        }

        return Cache.locationStyle[styleType];
    }

    /**
     * Places the user-location marker at WGS84 (x, y), with x first as in
     * createBicycleStandMarker.
     */
    public static Marker createUserLocationMarker(Context context, Projection proj, double x, double y, @MarkerStyleType int styleType) {

        final MarkerStyle markerStyle = createUserLocationMarkerStyle(context, styleType);

        // define location of added marker:
        final MapPos markerLocation = proj.fromWgs84(new MapPos(x, y));
        // add marker:
        return new Marker(markerLocation, markerStyle);
    }

    /**
     * Builds the one shared popup style on first use and returns the same object afterwards.
     */
    @NonNull
    private static BalloonPopupStyle createPopupStyle() {
        if (Cache.popupStyle == null) {
            // define popup style, to be reused by all popups:
            BalloonPopupStyleBuilder styleBuilder = new BalloonPopupStyleBuilder();
            styleBuilder.setLeftMargins(new BalloonPopupMargins(0, 0, 0, 0));
            styleBuilder.setTitleMargins(new BalloonPopupMargins(6, 3, 6, 3));
            // Placement priority 10 is set on the shared style, so every popup created here gets
            // it.
            styleBuilder.setPlacementPriority(10);

            Cache.popupStyle = styleBuilder.buildStyle();
        }

        return Cache.popupStyle;
    }

    /**
     * Returns a popup for a clicked element, or null when the element has no non-empty CLICK_TEXT
     * or is not a Billboard.
     */
    public static BalloonPopup createPopup(Context context, final VectorElementClickInfo clickInfo) {
        final VectorElement element = clickInfo.getVectorElement();
        final String popupText = element.getMetaDataElement(CLICK_TEXT);
        // Pin markers store "" and circle markers store no text, so both return null here.
        if (popupText == null || popupText.length() == 0) {
            return null;
        }

        BalloonPopup result = null;
        // A popup is only attached to Billboard elements; for other element types the method falls
        // through and returns null.
        if (element instanceof Billboard) {
            final Billboard billboard = (Billboard)element;

            // define popup style, to be reused by all popups:
            BalloonPopupStyle popupStyle = createPopupStyle();

            // create popup:
            result = new BalloonPopup(billboard, popupStyle, popupText, "");
        }
        return result;
    }

    /**
     * Maps a missing (null) popup text to "", so callers always get a non-null string.
     */
    public static String readPopupString(VectorElement element) {
        String popupText = element.getMetaDataElement(CLICK_TEXT);
        if (popupText == null || popupText.length() == 0) {
            popupText = "";
        }
        return popupText;
    }

    /**
     * Convenience overload that unwraps the clicked element.
     */
    public static String readPopupString(final VectorElementClickInfo clickInfo) {
        final VectorElement element = clickInfo.getVectorElement();
        return readPopupString(element);
    }
}
