/*
 * Turns a PlanStep into a numbered route instruction by copying all of its fields into the
 * superclass and keeping the instruction's position in its route.
 */
package cz.ixroza.cycleplanner.location;

import cz.ixroza.cycleplanner.api.backend.PlanStep;

public class Instruction extends PlanStep {
    private int index;

    public Instruction(int index, PlanStep planStep) {
        super(planStep.getCoordinate(), planStep.getDistanceToNextStep(), planStep.getAngle(), planStep.getSurface(),
                planStep.getRoadType(), planStep.getStreetName(), planStep.getBicycleRouteNumber(), planStep.getTravelTimeToNextStep());
        this.index = index;
    }

    public int getInstructionIndex() {
        return index;
    }

    @Override
    public String toString() {
        return "Instruction{" +
                "index=" + index +
                "} " + super.toString();
    }

    /**
     * Two instructions are equal only when their PlanStep fields and their indexes both match;
     * hashCode folds the same index into the superclass hash so equal objects hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Instruction)) return false;
        if (!super.equals(o)) return false;

        Instruction that = (Instruction) o;
        if (index != that.index) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + index;
        return result;
    }
}
