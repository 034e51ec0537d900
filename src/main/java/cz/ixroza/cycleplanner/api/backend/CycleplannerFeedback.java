/*
 * Body for sending feedback on a ride. It has no getters, so serialization is the only reader. The
 * full constructor sets a rating and five problem flags. The track-and-text constructor leaves the
 * rating at 0 and every flag false. The text-only constructor also leaves both ids at 0 and the
 * coordinates null.
 */
package cz.ixroza.cycleplanner.api.backend;

import java.util.List;

/**
 * Feedback on a ride: rating, reported problems, the recorded track and free text.
 */
public class CycleplannerFeedback {

    private long responseId;
    private long planId;
    private int rating;
    private boolean forbiddenManoeuvers;
    private boolean badProfileCorrespondence;
    private boolean dangerousPlaces;
    private boolean pavementWhenNotNeeded;
    private boolean badMapData;
    private List<TimedCoordinate> coordinates;
    private String text;

    /**
     * planId is the last argument even though it is the second field, so callers pass it after the
     * text.
     */
    public CycleplannerFeedback(long responseId, int rating, boolean forbiddenManoeuvers,
                                boolean badProfileCorrespondence, boolean dangerousPlaces,
                                boolean pavementWhenNotNeeded, boolean badMapData,
                                List<TimedCoordinate> coordinates, String text, long planId) {
        this.responseId = responseId;
        this.planId = planId;
        this.rating = rating;
        this.forbiddenManoeuvers = forbiddenManoeuvers;
        this.badProfileCorrespondence = badProfileCorrespondence;
        this.dangerousPlaces = dangerousPlaces;
        this.pavementWhenNotNeeded = pavementWhenNotNeeded;
        this.badMapData = badMapData;
        this.coordinates = coordinates;
        this.text = text;
    }

    /**
     * The argument order differs from the full constructor: coordinates come first and the text
     * comes last.
     */
    public CycleplannerFeedback(List<TimedCoordinate> coordinates, long responseId, long planId, String text) {
        this.responseId = responseId;
        this.planId = planId;
        this.coordinates = coordinates;
        this.text = text;
    }

    public CycleplannerFeedback(String text) {
        this.text = text;
    }
}
