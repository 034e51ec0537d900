/*
 * Integer marker types, and the intent extra key under which screens pass one along. The Type
 * annotation lists the allowed values for lint checks only, since it is kept in source only.
 */
package cz.ixroza.cycleplanner.ui;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Support class for map markers.
 */
public class Pin {
    public static final int ORIGIN = 1;
    public static final int DESTINATION = 2;
    public static final int EMPTY_LOCATION = 4;
    public static final int NEW_PLACE = 5;
    public static final int WAYPOINT = 6;

    /**
     * Sent by NewPlaceFragment with NEW_PLACE when it opens either picker.
     */
    public static final String MARKER_TYPE = "cz.ixroza.cycleplanner.ui.Pin.MARKER_TYPE";

    @IntDef({ORIGIN, DESTINATION, EMPTY_LOCATION, NEW_PLACE, WAYPOINT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}
}
