package cz.ixroza.cycleplanner.messages;

import cz.ixroza.cycleplanner.pojos.Place;

/**
 * Results arrive asynchronously, so idCode is what ties each one to the request that produced it.
 */
public class ReverseGeocodeMessage {

    /**
     * Place
     */
    private final Place place;

    /**
     * Unique id for communication purposes - in order to distinguish between different messages
     */
    private final long idCode;

    /**
     * Creates a reverse geocode message
     *
     * @param place  - Place
     * @param idCode - Unique code for distinguishing between messages posted
     */
    public ReverseGeocodeMessage(Place place, long idCode) {
        // place is held as passed. It is final, so it cannot be swapped after posting.
        this.place = place;
        this.idCode = idCode;
    }

    /**
     * Get place
     *
     * @return Place
     */
    public Place getPlace() {
        return place;
    }

    /**
     * Get id code
     *
     * @return Code
     */
    public long getIdCode() {
        return idCode;
    }
}
