/*
 * One route from the backend, filled by deserialization. It holds totals for length, duration,
 * elevation gain and elevation drop, plus its bounding box and the ordered steps. equals compares
 * every field, and compares the steps list element by element through PlanStep.equals, so two
 * plans are equal only when the whole route matches.
 */
package cz.ixroza.cycleplanner.api.backend;

import java.util.List;

/**
 * One planned route; lengths in metres, duration in seconds.
 */
public class Plan {

    private long planId;
    private int length;
    private int duration;
    private int elevationGain;
    private int elevationDrop;
    private BoundingBox boundingBox;
    private List<PlanStep> steps;

    public long getPlanId() {
        return planId;
    }

    public int getLength() {
        return length;
    }

    public int getDuration() {
        return duration;
    }

    public int getElevationGain() {
        return elevationGain;
    }

    public int getElevationDrop() {
        return elevationDrop;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public List<PlanStep> getSteps() {
        return steps;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Plan plan = (Plan) o;
        // The cheap primitive comparisons run first, then the bounding box and the steps list.
        return planId == plan.planId
                && length == plan.length
                && duration == plan.duration
                && elevationGain == plan.elevationGain
                && elevationDrop == plan.elevationDrop
                && (boundingBox != null ? boundingBox.equals(plan.boundingBox) : plan.boundingBox == null)
                && (steps != null ? steps.equals(plan.steps) : plan.steps == null);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves. For example, planId
        // (1L<<32)|5 gives 1 ^ 5 = 4.
        int result = (int) (planId ^ (planId >>> 32));
        result = 31 * result + length;
        result = 31 * result + duration;
        result = 31 * result + elevationGain;
        result = 31 * result + elevationDrop;
        result = 31 * result + (boundingBox != null ? boundingBox.hashCode() : 0);
        // A list's hash depends on element order, so reordering the steps changes the hash, just
        // as it breaks equals.
        result = 31 * result + (steps != null ? steps.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Plan{" +
                "planId=" + planId +
                ", length=" + length +
                ", duration=" + duration +
                ", elevationGain=" + elevationGain +
                ", elevationDrop=" + elevationDrop +
                ", steps=" + (steps != null ? steps.size() : 0) +
                '}';
    }
}
