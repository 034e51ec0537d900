/*
 * Collects the locations of a ride as they arrive and keeps a running distance and duration
 * between consecutive fixes, optionally tied to a plan and a response id. recordLocation expects
 * fixes in time order, since each new fix is measured against the previous one held in a transient
 * field.
 */
package cz.ixroza.cycleplanner.pojos;

import android.location.Location;
import android.util.Log;

import cz.ixroza.cycleplanner.api.backend.Plan;

import java.util.ArrayList;
import java.util.List;

public class RecordedRoute {

    private static final String TAG = RecordedRoute.class.getSimpleName();
    /**
     * Returned by getPlanId and getResponseId when no plan or response id was supplied.
     */
    private static final long NO_ID = -1;
    private Long responseId;
    private List<Location> locations;
    private Plan plan;
    private float distance = 0;
    private int duration = 0;
    private transient Location previous = null;

    public RecordedRoute() {
        locations = new ArrayList<>(50);
    }

    public RecordedRoute(Plan plan, Long responseId) {
        locations = new ArrayList<>(50);
        this.plan = plan;
        this.responseId = responseId;
    }

    public void recordLocation(Location location) {
        Log.d(TAG, "recorded");
        locations.add(location);
        // Only from the second fix on is there a previous one to compare; e.g. fixes at 0 ms and
        // 4000 ms lying 12 m apart add 12 to distance and 4000 to duration.
        if (locations.size() > 1) {
            distance += previous.distanceTo(location);
            duration += location.getTime() - previous.getTime();
            Log.d(TAG, String.format("distance: %f, duration: %d", distance, duration));
        }
        previous = location;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public Plan getPlan() {
        return plan;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }

    public long getPlanId() {
        return plan != null ? plan.getPlanId() : NO_ID;
    }

    public long getResponseId() {
        return responseId != null ? responseId : NO_ID;
    }

    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    public float getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "RecordedRoute{" +
                "locations=" + locations +
                ", plan=" + plan +
                '}';
    }
}
