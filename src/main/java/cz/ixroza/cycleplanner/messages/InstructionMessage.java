package cz.ixroza.cycleplanner.messages;

import android.content.Context;
import android.text.Spanned;

import cz.ixroza.cycleplanner.location.Instruction;
import cz.ixroza.cycleplanner.location.tools.Manoeuvre;
import cz.ixroza.cycleplanner.utils.DirectionInstructionUtils;

/**
 * Display-ready view of one navigation instruction, with an optional auxiliary arrow.
 */
public class InstructionMessage {

    /**
     * Index of this message
     */
    private int index;

    /**
     * Distance to this node
     */
    private Spanned distanceToThisNode;

    /**
     * Street name
     */
    private String street;

    /**
     * Type of the road - useful when there is no street name
     */
    private String roadType;

    /**
     * Length of this step
     */
    private Spanned length;

    /**
     * Text instruction
     */
    private String instruction;

    /**
     * Both auxiliary fields stay null when no aux instruction is given. Check hasAuxiliary before
     * reading them.
     */
    private String auxiliaryInstruction = null;

    private Manoeuvre auxiliaryManeuvreType = null;

    /**
     * Expected step duration
     */
    private int duration;

    /**
     * Expected distance until the user arrives to its destination
     */
    private float distance;

    /**
     * Enumeration including the type of maneuvre to be performed on screen
     */
    private Manoeuvre manoeuvreType;

    /**
     * Flag to check if this instruction has an auxiliary instruction along with it
     */
    private boolean auxiliary;

    /**
     * i must be non-null. distanceToThisNode is cast to int before formatting, which truncates:
     * 12.9 becomes 12. The distance argument is stored unrounded.
     */
    public InstructionMessage(Context context, Instruction i, int duration, float distance, float distanceToThisNode, Instruction aux) {
        this.index = i.getInstructionIndex();
        this.distanceToThisNode = DirectionInstructionUtils.getBoldLengthString((int) distanceToThisNode);
        this.street = i.getStreetName();
        this.instruction = DirectionInstructionUtils.getTextInstruction(DirectionInstructionUtils.stepToInstruction(i), context);
        this.roadType = DirectionInstructionUtils.getRoadTypeInstruction(i.getRoadType(), context);
        this.length = DirectionInstructionUtils.getBoldLengthString(i.getDistanceToNextStep());
        this.manoeuvreType = DirectionInstructionUtils.stepToInstruction(i);
        this.duration = duration;
        this.distance = distance;
        //IF ITS NOT NULL IT MEANS THAT THE ITEM HAS TO HAVE AN AUXILIARY ARROW AS WELL
        if (aux != null) {
            // The flag, the manoeuvre and the text are set together, so they always agree.
            this.auxiliary = true;
            this.auxiliaryManeuvreType = DirectionInstructionUtils.stepToInstruction(aux);
            auxiliaryInstruction = DirectionInstructionUtils.getTextInstruction(DirectionInstructionUtils.stepToInstruction(aux), context);
        }
    }

    public String getStreet() {
        return street;
    }

    public Spanned getLength() {
        return length;
    }

    public int getDuration() {
        return duration;
    }

    public float getDistance() {
        return distance;
    }

    public String getInstruction() {
        return instruction;
    }

    public Spanned getDistanceToThisNode() {
        return distanceToThisNode;
    }

    public boolean hasAuxiliary() {
        return auxiliary;
    }

    public Manoeuvre getAuxiliaryManeuvreType() {
        return auxiliaryManeuvreType;
    }

    public Manoeuvre getManoeuvreType() {
        return manoeuvreType;
    }

    /**
     * index, roadType and auxiliaryInstruction have no getters and appear only here.
     */
    @Override
    public String toString() {
        return "InstructionMessage{" +
                "auxiliaryInstruction='" + auxiliaryInstruction + '\'' +
                ", auxiliaryManeuvreType=" + auxiliaryManeuvreType +
                ", index=" + index +
                ", distanceToThisNode=" + distanceToThisNode +
                ", street='" + street + '\'' +
                ", roadType='" + roadType + '\'' +
                ", length=" + length +
                ", instruction='" + instruction + '\'' +
                ", duration=" + duration +
                ", distance=" + distance +
                ", manoeuvreType=" + manoeuvreType +
                ", auxiliary=" + auxiliary +
                '}';
    }
}
