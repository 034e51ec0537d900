/*
 * Spherical-earth geometry on Coordinate values with a 6371 km radius, statistics over recorded
 * Location tracks, and formatters that turn results into display strings. The track methods treat
 * a zero time or zero altitude as a missing reading, and movement time counts an interval only
 * when its earlier point has positive speed. smartDurationDistance writes zero speeds into the
 * Location objects it is given before timing them, so a caller reusing the list sees those
 * changes. Distances are meters, times milliseconds, bearings degrees.
 */
package cz.ixroza.cycleplanner.utils;

import android.location.Location;
import android.text.format.DateFormat;
import android.util.Pair;

import cz.ixroza.cycleplanner.api.backend.Coordinate;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public class GeoUtils {

    /**
     * Signed distance in meters from newLocation to the great circle from locationA toward
     * locationB: the angular distance A-to-new times the sine of the gap between the two bearings
     * from A, so a point straight along the path gives 0 and the sign gives the side.
     */
    public static double crossTrackDistance(Location newLocation, Location locationA, Location locationB) {
        double radius = 6371e3; // meter
        double delta13 = locationA.distanceTo(newLocation) / radius;
        double theta13 = Math.toRadians(locationA.bearingTo(newLocation));
        double theta12 = Math.toRadians(locationA.bearingTo(locationB));
        return Math.asin(Math.sin(delta13) * Math.sin(theta13 - theta12)) * radius;
    }

    /**
     * Initial bearing in degrees within 0 up to 360; atan2 yields -180 to 180, so due west, -90,
     * becomes (-90 + 360) % 360 = 270.
     */
    public static double computeBearing(Coordinate origin, Coordinate goal) {
        double fi1 = Math.toRadians(origin.getLat());
        double fi2 = Math.toRadians(goal.getLat());
        double lambdaDelta = Math.toRadians(goal.getLon() - origin.getLon());
        double y = Math.sin(lambdaDelta) * Math.cos(fi2);
        double x = Math.cos(fi1) * Math.sin(fi2) - Math.sin(fi1) * Math.cos(fi2) * Math.cos(lambdaDelta);
        double theta = Math.atan2(y, x);
        return ((Math.toDegrees(theta) + 360) % 360);
    }

    /**
     * Point reached after distance meters on bearing from goal; the result is {longitude,
     * latitude}, longitude first.
     */
    public static double[] destinationLonLat(Coordinate goal, double distance, double bearing) {
        double radius = 6371e3; // meter
        double delta = distance / radius;
        double theta = Math.toRadians(bearing);
        double fi1 = Math.toRadians(goal.getLat());
        double lambda1 = Math.toRadians(goal.getLon());
        double fi2 = Math.asin(Math.sin(fi1) * Math.cos(delta) + Math.cos(fi1) * Math.sin(delta) * Math.cos(theta));
        double lambda2 = lambda1 + Math.atan2(Math.sin(theta) * Math.sin(delta) * Math.cos(fi1),
                Math.cos(delta) - Math.sin(fi1) * Math.sin(fi2));
        // Wraps longitude into -π up to π, e.g. 3.5 rad becomes (3.5 + 3π) % 2π − π ≈ −2.78, the
        // same meridian as 3.5 − 2π.
        lambda2 = (lambda2 + 3 * Math.PI) % (2 * Math.PI) - Math.PI;
        return new double[]{Math.toDegrees(lambda2), Math.toDegrees(fi2)};
    }

    /**
     * Haversine distance in meters; a is the squared half-chord and c the central angle.
     */
    public static double distanceBetween(Coordinate origin, Coordinate goal) {
        double radius = 6371e3; // meter
        double fi1 = Math.toRadians(origin.getLat());
        double lambda1 = Math.toRadians(origin.getLon());
        double fi2 = Math.toRadians(goal.getLat());
        double lambda2 = Math.toRadians(goal.getLon());
        double deltaFi = fi2 - fi1;
        double deltaLambda = lambda2 - lambda1;
        double a = Math.sin(deltaFi / 2) * Math.sin(deltaFi / 2) +
                Math.cos(fi1) * Math.cos(fi2) *
                        Math.sin(deltaLambda / 2) * Math.sin(deltaLambda / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return radius * c;
    }

    /**
     * Follows the initial bearing from start toward end; distanceMeters is not clamped, so a value
     * past end keeps going on the same great circle. Returns {longitude, latitude}.
     */
    public static double[] getLonLatOnLine(Coordinate start, Coordinate end, double distanceMeters) {
        double bearing = computeBearing(start, end);
        return destinationLonLat(start, distanceMeters, bearing);
    }

    /**
     * Meters summed over consecutive pairs; an empty or single-point list gives 0.
     */
    public static float totalDistance(List<Location> locations) {
        float dist = 0;
        Iterator<Location> it = locations.iterator();
        if (!it.hasNext())
            return dist;
        Location prev = it.next();
        while (it.hasNext()) {
            Location curr = it.next();
            dist += curr.distanceTo(prev);
            prev = curr;
        }
        return dist;
    }

    /**
     * @return total duration in milliseconds
     */
    public static long totalDuration(List<Location> locations) {
        // Spans the first to the last non-zero timestamp; with no timed point both stay 0 and so
        // does the result.
        long startTimestamp = 0;
        for (Location l : locations) {
            if (l.getTime() != 0) {
                startTimestamp = l.getTime();
                break;
            }
        }
        long endTimestamp = 0;
        ListIterator<Location> listIterator = locations.listIterator(locations.size());
        while (listIterator.hasPrevious()) {
            Location l = listIterator.previous();
            if (l.getTime() != 0) {
                endTimestamp = l.getTime();
                break;
            }
        }
        return endTimestamp - startTimestamp;
    }

    /**
     * @return time in milliseconds spent only with positive speed
     */
    public static long movementDuration(List<Location> locations) {
        // Scans backward: the first inner loop skips points whose predecessor is stationary, the
        // second extends back over moving predecessors, and that span is added. Speeds 0,5,5,0,5
        // at times 0,1,2,3,4 give 3 − 1 = 2. Each pass lowers lastIndex, so the loop ends.
        long duration = 0;
        int lastIndex = locations.size() - 1;
        while (lastIndex > 0) {
            while ((lastIndex > 0) && locations.get(lastIndex - 1).getSpeed() <= 0)
                lastIndex--;
            long lastTimestamp = locations.get(lastIndex).getTime();
            while ((lastIndex > 0) && locations.get(lastIndex - 1).getSpeed() > 0)
                lastIndex--;
            long firstTimestamp = locations.get(lastIndex).getTime();
            duration += lastTimestamp - firstTimestamp;
        }
        return duration;
    }

    /**
     * Like totalDistance plus movementDuration, but a hop of 400 m or more is left out of the
     * distance and its earlier point gets speed 0, which also drops that interval from the
     * duration. Returns (milliseconds, meters).
     */
    public static Pair<Long, Float> smartDurationDistance(List<Location> locations) {

        float dist = 0;
        Iterator<Location> it = locations.iterator();
        if (it.hasNext()) {
            Location prev = it.next();
            while (it.hasNext()) {
                Location curr = it.next();
                float edgeDist = curr.distanceTo(prev);
                if (edgeDist < 400) { // otherwise this is probably caused by error in GPS signal and will be interpolated
                    dist += edgeDist;
                } else {
                    // The distance pass must run first, since this write is what makes the
                    // duration pass below skip the jump.
                    prev.setSpeed(0); // the distance will be interpolated
                }
                prev = curr;
            }
        }

        long duration = 0;
        int lastIndex = locations.size() - 1;
        while (lastIndex > 0) {
            while ((lastIndex > 0) && locations.get(lastIndex - 1).getSpeed() <= 0)
                lastIndex--;
            long lastTimestamp = locations.get(lastIndex).getTime();
            while ((lastIndex > 0) && locations.get(lastIndex - 1).getSpeed() > 0)
                lastIndex--;
            long firstTimestamp = locations.get(lastIndex).getTime();
            duration += lastTimestamp - firstTimestamp;
        }

        dist *= 1.02f; // correction for missing GPS measurements (interpolation is not precise)
        return new Pair<>(duration, dist);
    }

    /**
     * Adds only climbs; a zero-altitude point is skipped without moving prev, so gaps are bridged,
     * and the first non-zero altitude only sets the baseline. Altitudes 100, 0, 110, 105, 120 give
     * 10 + 15 = 25.
     */
    public static double totalElevation(List<Location> locations) {
        double elevation = 0;
        Iterator<Location> it = locations.iterator();
        if (!it.hasNext())
            return elevation;
        Location prev = it.next();
        while (it.hasNext()) {
            Location curr = it.next();
            if (curr.getAltitude() == 0) {
                continue;
            }
            if (prev.getAltitude() != 0) {
                double difference = curr.getAltitude() - prev.getAltitude();
                if (difference > 0) {
                    elevation += difference;
                }
            }
            prev = curr;
        }
        return elevation;
    }

    /**
     * First non-zero timestamp, or 0 if none.
     */
    public static long startTimestamp(List<Location> locations) {
        long timestamp = 0;
        for (Location l : locations) {
            if (l.getTime() != 0) {
                timestamp = l.getTime();
                break;
            }
        }
        return timestamp;
    }

    /**
     * Last non-zero timestamp, or 0 if none.
     */
    public static long endTimestamp(List<Location> locations) {
        long timestamp = 0;
        ListIterator<Location> listIterator = locations.listIterator(locations.size());
        while (listIterator.hasPrevious()) {
            Location l = listIterator.previous();
            if (l.getTime() != 0) {
                timestamp = l.getTime();
                break;
            }
        }
        return timestamp;
    }

    /**
     * Short date style of the default locale.
     */
    public static String getDate(long timestamp) {
        java.text.DateFormat f = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, Locale.getDefault());
        return f.format(new Date(timestamp));
    }

    /**
     * Numeric year, month and day, with month and day not zero-padded.
     */
    public static String getDPNKDate(long timestamp) {
        Calendar calendar = GregorianCalendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(timestamp);
        return DateFormat.format("yyyy-M-d", calendar).toString();
    }

    /**
     * Meters over milliseconds: 9000 m in 1800000 ms gives 3.6 × 9000 / 1800 = 18.0 km/h.
     */
    public static String getAvgSpeed(long movementDuration, double totalDistance) {
        // Long division truncates to whole seconds, so 1999 ms counts as 1 s. The factor 3.6 turns
        // m/s into km/h. Less than a second gives NaN or Infinity, which shows "- km/h".
        Double speed = 3.6f * totalDistance / (movementDuration / 1000);
        return speed.isNaN() || speed.isInfinite() ? "- km/h" : String.format("%.1f km/h", speed);
    }

    /**
     * Linear in milliseconds, rounded to whole kJ; 3600000 ms gives 1700 kJ.
     */
    public static String getCalories(double durationMs) {
        double calories = 0.0004722222222222222 * durationMs;
        return String.format("%.0f kJ", calories);
    }

    /**
     * Linear in meters; 1000 m gives 169.7 µg.
     */
    public static String getNoX(double totalDistance) {
        double noX = 0.1697 * totalDistance;
        return String.format("%.1f \u00b5g", noX);
    }

    /**
     * Linear in meters; 1000 m gives 129.8 g.
     */
    public static String getCo2(double totalDistance) {
        double co2 = 0.1298 * totalDistance;
        return String.format("%.1f g", co2);
    }

    /**
     * @return array with bounds in order returned - north, east, south, west
     */
    public static double[] findBoundsForLocations(List<Location> locations, double relativeBoundOffset) {
        // An empty list leaves all bounds at 0. Each axis is then widened by relativeBoundOffset
        // times its span, half per side: latitudes 50.0 to 50.2 with 0.1 give 49.99 to 50.21.
        double n = 0.0d, s = 0.0d, e = 0.0d, w = 0.0d;
        for (int i = 0; i < locations.size(); i++) {
            Location loc = locations.get(i);
            if (i == 0) {
                n = loc.getLatitude();
                s = loc.getLatitude();
                w = loc.getLongitude();
                e = loc.getLongitude();
            } else {
                if (loc.getLatitude() > n) { // north goes up
                    n = loc.getLatitude();
                } else if (loc.getLatitude() < s) {
                    s = loc.getLatitude();
                }
                if (loc.getLongitude() < w) {
                    w = loc.getLongitude();
                } else if (loc.getLongitude() > e) {
                    e = loc.getLongitude();
                }
            }
        }
        double nsOffset = (n - s) * relativeBoundOffset / 2.0;
        double ewOffset = (e - w) * relativeBoundOffset / 2.0;
        n += nsOffset;
        s -= nsOffset;
        w -= ewOffset;
        e += ewOffset;
        return new double[]{n, e, s, w};
    }
}
