package cz.ixroza.cycleplanner.ui;

import cz.ixroza.cycleplanner.dbtasks.PlaceType;

/**
 * All search history of the current city, newest first. Tapping a row returns it under
 * "chosenPlace" with RESULT_OK.
 */
public class AllHistoryActivity extends AllPlacesActivity {

    @Override
    protected PlaceType getPlaceType() {
        return PlaceType.HISTORY;
    }
}
