/*
 * Turns routing plan steps into turn manoeuvres and maps each manoeuvre to a localized instruction
 * string and to direction icons at three sizes. A step is first classified by stepToInstruction,
 * and the resulting Manoeuvre is then passed to getTextInstruction and the getDirectionImageId
 * methods. The rest formats road types, distances, speeds and durations for display, some with
 * bold HTML spans. Every method is static and stateless.
 */
package cz.ixroza.cycleplanner.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.api.backend.PlanStep;
import cz.ixroza.cycleplanner.api.backend.RoadType;
import cz.ixroza.cycleplanner.location.tools.Manoeuvre;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class DirectionInstructionUtils {

    /**
     * A step whose coordinate is marked ORIGIN, DESTINATION or WAYPOINT maps straight to that
     * manoeuvre and its angle is not used. Otherwise the turn angle is bucketed into bands that
     * are symmetric around 180, which counts as straight ahead.
     */
    public static Manoeuvre stepToInstruction(PlanStep instruction) {

        // A null coordinate type skips the switch and falls through to classification by angle.
        if(instruction.getCoordinate().getType() != null) {
            switch (instruction.getCoordinate().getType()) {
                case ORIGIN:
                    return Manoeuvre.ORIGIN;
                case DESTINATION:
                    return Manoeuvre.DESTINATION;
                case WAYPOINT:
                    return Manoeuvre.WAYPOINT;
                default:
                    break;
            }
        }
        int angle = instruction.getAngle();

        Manoeuvre manoeuvre;
        // For example, 10 gives U_TURN, 90 gives TURN_RIGHT, 140 gives GO_RIGHT, 180 gives
        // STRAIGHT, 220 gives GO_LEFT and 300 gives TURN_LEFT. Any negative angle also lands in
        // this first U_TURN band.
        if (angle < 25) {
            manoeuvre = Manoeuvre.U_TURN;
        } else if (angle < 130) {
            manoeuvre = Manoeuvre.TURN_RIGHT;
        } else if (angle < 155) {
            manoeuvre = Manoeuvre.GO_RIGHT;
        } else if (angle < 205) {
            manoeuvre = Manoeuvre.STRAIGHT;
        } else if (angle < 230) {
            manoeuvre = Manoeuvre.GO_LEFT;
        } else if (angle < 335) {
            manoeuvre = Manoeuvre.TURN_LEFT;
        } else if (angle < 360) {
            manoeuvre = Manoeuvre.U_TURN;
        } else {
            // Angles of 360 or more are not wrapped around and yield NONE.
            manoeuvre = Manoeuvre.NONE;
        }

        return manoeuvre;
    }

    /**
     * Maps a manoeuvre to its localized string resource. A null manoeuvre throws
     * NullPointerException at the switch, and a value with no case gives "".
     */
    public static String getTextInstruction(Manoeuvre instruction, Context context) {

        String currentInstructionString;

        switch (instruction) {
            case STRAIGHT:
                currentInstructionString = context.getString(R.string.instruction_continue);
                break;
            case TURN_LEFT:
                currentInstructionString = context.getString(R.string.instruction_left);
                break;
            case TURN_RIGHT:
                currentInstructionString = context.getString(R.string.instruction_right);
                break;
            case GO_LEFT:
                currentInstructionString = context.getString(R.string.instruction_keep_left);
                break;
            case GO_RIGHT:
                currentInstructionString = context.getString(R.string.instruction_keep_right);
                break;
            case U_TURN:
                currentInstructionString = context.getString(R.string.instruction_u_turn);
                break;
            case NONE:
                currentInstructionString = context.getString(R.string.instruction_none);
                break;
            case DESTINATION:
                currentInstructionString = context.getString(R.string.instruction_finish);
                break;
            case ORIGIN:
                currentInstructionString = context.getString(R.string.instruction_start);
                break;
            case WAYPOINT:
                currentInstructionString = context.getString(R.string.instruction_waypoint);
                break;
            default:
                currentInstructionString = "";
                break;
        }

        return currentInstructionString;
    }

    /**
     * Gives the small icon for a manoeuvre. Location icons are used for ORIGIN, DESTINATION and
     * WAYPOINT.
     */
    public static int getDirectionImageId(Manoeuvre instruction) {

        int imageId;

        switch (instruction) {
            case STRAIGHT:
                imageId = R.drawable.straight;
                break;
            case TURN_LEFT:
                imageId = R.drawable.turn_left;
                break;
            case TURN_RIGHT:
                imageId = R.drawable.turn_right;
                break;
            case GO_LEFT:
                imageId = R.drawable.go_left;
                break;
            case GO_RIGHT:
                imageId = R.drawable.go_right;
                break;
            case U_TURN:
                imageId = R.drawable.u_turn;
                break;
            case DESTINATION:
                imageId = R.drawable.ic_location_destination_24dp;
                break;
            case ORIGIN:
                imageId = R.drawable.ic_location_origin_24dp;
                break;
            case WAYPOINT:
                imageId = R.drawable.ic_location_general_24dp;
                break;
            // NONE, and any other value with no case, shows the general location icon.
            default:
                imageId = R.drawable.ic_location_general_24dp;
                break;
        }

        return imageId;
    }

    /**
     * Same mapping as getDirectionImageId but using the _48dp drawable variants, so new manoeuvres
     * must be added to all three methods.
     */
    public static int getDirectionImageIdMedium(Manoeuvre instruction) {

        int imageId;

        switch (instruction) {
            case STRAIGHT:
                imageId = R.drawable.straight_48dp;
                break;
            case TURN_LEFT:
                imageId = R.drawable.turn_left_48dp;
                break;
            case TURN_RIGHT:
                imageId = R.drawable.turn_right_48dp;
                break;
            case GO_LEFT:
                imageId = R.drawable.go_left_48dp;
                break;
            case GO_RIGHT:
                imageId = R.drawable.go_right_48dp;
                break;
            case U_TURN:
                imageId = R.drawable.u_turn_48dp;
                break;
            case DESTINATION:
                imageId = R.drawable.ic_location_destination_48dp;
                break;
            case ORIGIN:
                imageId = R.drawable.ic_location_origin_48dp;
                break;
            case WAYPOINT:
                imageId = R.drawable.ic_location_general_48dp;
                break;
            default:
                imageId = R.drawable.ic_location_general_48dp;
                break;
        }

        return imageId;
    }

    /**
     * Same mapping again, using the _72dp drawable variants.
     */
    public static int getDirectionImageIdLarge(Manoeuvre instruction) {

        int imageId;

        switch (instruction) {
            case STRAIGHT:
                imageId = R.drawable.straight_72dp;
                break;
            case TURN_LEFT:
                imageId = R.drawable.turn_left_72dp;
                break;
            case TURN_RIGHT:
                imageId = R.drawable.turn_right_72dp;
                break;
            case GO_LEFT:
                imageId = R.drawable.go_left_72dp;
                break;
            case GO_RIGHT:
                imageId = R.drawable.go_right_72dp;
                break;
            case U_TURN:
                imageId = R.drawable.u_turn_72dp;
                break;
            case DESTINATION:
                imageId = R.drawable.ic_location_destination_72dp;
                break;
            case ORIGIN:
                imageId = R.drawable.ic_location_origin_72dp;
                break;
            case WAYPOINT:
                imageId = R.drawable.ic_location_general_72dp;
                break;
            default:
                imageId = R.drawable.ic_location_general_72dp;
                break;
        }

        return imageId;
    }

    /**
     * A null type gives "". PRIMARY, SECONDARY and TERTIARY share one road string, and types with
     * no case also give "".
     */
    public static String getRoadTypeInstruction(RoadType type, Context context) {

        String instruction;

        if (type == null) {
            instruction = "";
        } else {
            switch (type) {
                case CYCLEWAY:
                    instruction = context.getString(R.string.road_type_cycleway);
                    break;
                case FOOTWAY:
                    instruction = context.getString(R.string.road_type_footway);
                    break;
                case STEPS:
                    instruction = context.getString(R.string.road_type_stairs);
                    break;
                case PRIMARY:
                case SECONDARY:
                case TERTIARY:
                    instruction = context.getString(R.string.road_type_road);
                    break;
                default:
                    instruction = "";
                    break;
            }
        }

        return instruction;
    }


    /**
     * Lengths are in metres. Below 1000 the whole number is shown in bold, for example 850 gives
     * bold 850 followed by m; from 1000 up it is shown in kilometres with one decimal.
     */
    public static Spanned getBoldLengthString(int length) {
        Spanned lengthString;

        if(length < 1000) {
            lengthString = Html.fromHtml("<b>" + length + "</b> m");
        } else {
            // The symbols come from the default locale, so the decimal separator follows the
            // device setting.
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
            final DecimalFormat decimalFormat = new DecimalFormat("0.0", otherSymbols);
            // new BigDecimal(double) keeps the exact binary value of the quotient, and the half-up
            // rounding works on that value. For example, 1250 m becomes 1.25 and then "1.3" km.
            BigDecimal lengthInKmBigDecimal = new BigDecimal(length/1000d);
            lengthInKmBigDecimal = lengthInKmBigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
            final String result = decimalFormat.format(lengthInKmBigDecimal);
            lengthString = Html.fromHtml("<b>" + result + "</b> km");
        }

        return lengthString;
    }


    /**
     * Same thresholds and rounding as getBoldLengthString, but without bold markup.
     */
    public static Spanned getLengthString(int length) {
        Spanned lengthString;

        if(length < 1000) {
            lengthString = Html.fromHtml(length + " m");
        } else {
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
            final DecimalFormat decimalFormat = new DecimalFormat("0.0", otherSymbols);
            BigDecimal lengthInKmBigDecimal = new BigDecimal(length/1000d);
            lengthInKmBigDecimal = lengthInKmBigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
            final String result = decimalFormat.format(lengthInKmBigDecimal);
            lengthString = Html.fromHtml(result + " km");
        }

        return lengthString;
    }

    /**
     * Multiplies by 3.6, the factor from m/s to km/h, and keeps one decimal using the default
     * locale. For example, 5.0 gives "18.0".
     */
    public static String getSpeedString(float speed) {
        return String.format("%.1f", speed * 3.6d);
    }

    /**
     * The duration is in seconds. Minutes and hours are truncated, not rounded, so 119 gives "1
     * min" and 3725 gives 62 minutes, shown as "1 h 2 min".
     */
    public static String getDurationString(int duration) {
        String durationString;

        // Values below 60, including negative ones, are printed as seconds unchanged.
        if(duration < 60) {
            durationString = duration + " s";
        } else {
            int durationMinutes = duration / 60;

            if(durationMinutes < 60) {
                durationString = durationMinutes + " min";
            } else {
                int durationRestInMinutes = durationMinutes % 60;
                durationString = (durationMinutes / 60) + " h " + durationRestInMinutes + " min";
            }
        }

        return durationString;
    }

    /**
     * Same breakdown as getDurationString, with each number wrapped in bold tags before the HTML
     * is parsed.
     */
    public static Spanned getBoldDurationString(int duration) {
        Spanned durationString;

        if(duration < 60) {
            durationString = Html.fromHtml("<b>" + duration + "</b> s");
        } else {
            int durationMinutes = duration / 60;

            if(durationMinutes < 60) {
                durationString = Html.fromHtml("<b>" + durationMinutes + "</b> min");
            } else {
                int durationRestInMinutes = durationMinutes % 60;
                durationString = Html.fromHtml("<b>" + (durationMinutes / 60) + "</b> h " +
                        "<b>" + durationRestInMinutes + "</b> min");
            }
        }

        return durationString;
    }
}
