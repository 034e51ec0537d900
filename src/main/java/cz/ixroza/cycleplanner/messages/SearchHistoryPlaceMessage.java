/*
 * Event carrying a search-history place tagged with a parent hash code and an overflow flag.
 */
package cz.ixroza.cycleplanner.messages;

import cz.ixroza.cycleplanner.pojos.Place;

public class SearchHistoryPlaceMessage {

    /**
     * An int supplied by the sender; only the place can change after construction, through
     * setPlace.
     */
    private int parentHashCode;

    private Place place;

    private boolean overflow;

    /**
     * Overflow defaults to false in this form.
     */
    public SearchHistoryPlaceMessage(int parentHashCode, Place place) {
        this(parentHashCode, place, false);
    }

    public SearchHistoryPlaceMessage(int parentHashCode, Place place, boolean overflow) {
        this.parentHashCode = parentHashCode;
        this.place = place;
        this.overflow = overflow;
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public boolean isOverflow() {
        return overflow;
    }

    public int getParentHashCode() {
        return this.parentHashCode;
    }
}
