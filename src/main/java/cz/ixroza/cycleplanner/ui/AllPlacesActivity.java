package cz.ixroza.cycleplanner.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.dbtasks.Cities;
import cz.ixroza.cycleplanner.dbtasks.PlaceType;
import cz.ixroza.cycleplanner.pojos.City;
import cz.ixroza.cycleplanner.provider.DataContract;
import cz.ixroza.cycleplanner.ui.adapters.PlacesOneRowAdapter;
import cz.ixroza.cycleplanner.utils.PrefUtils;

/**
 * All saved places of the current city. Tapping one returns it under "chosenPlace" with
 * RESULT_OK (PlacesOneRowAdapter does that); AllHistoryActivity does the same for search history.
 */
public class AllPlacesActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /** Rows inside a city's box; the values come from cityBoxArgs. */
    static final String CITY_BOX_SELECTION = "lat BETWEEN ? AND ? AND lon BETWEEN ? AND ?";

    private PlacesOneRowAdapter adapter;

    /** Bottom, top, left, right: the arguments of CITY_BOX_SELECTION. */
    static String[] cityBoxArgs(City city) {
        return new String[]{String.valueOf(city.getBoxBottomLatitude()), String.valueOf(city.getBoxTopLatitude()),
                String.valueOf(city.getBoxLeftLongitude()), String.valueOf(city.getBoxRightLongitude())};
    }

    protected PlaceType getPlaceType() {
        return PlaceType.SAVED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_places_activity);

        // The window's own action bar (the manifest gives these screens an action bar theme).
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getPlaceType() == PlaceType.SAVED ? R.string.all_places : R.string.all_history);

        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        adapter = new PlacesOneRowAdapter(this, null, getPlaceType(), 0);
        list.setAdapter(adapter);

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up leaves without a choice, like back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The saved places of the current city, last used first (also PlacesFragment's list). */
    static CursorLoader savedPlacesLoader(Context context) {
        String[] box = cityBoxArgs(Cities.getById(context, PrefUtils.getCityDbId(context)));
        return new CursorLoader(context, DataContract.PlaceEntry.CONTENT_URI,
                DataContract.PlaceEntry.getColumns(), "saved = ? AND " + CITY_BOX_SELECTION,
                new String[]{"yes", box[0], box[1], box[2], box[3]}, "last_access DESC");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (getPlaceType() == PlaceType.SAVED) {
            return savedPlacesLoader(this);
        }
        String[] box = cityBoxArgs(Cities.getById(this, PrefUtils.getCityDbId(this)));
        return new CursorLoader(this, DataContract.SearchHistoryEntry.CONTENT_URI,
                DataContract.SearchHistoryEntry.getColumns(), CITY_BOX_SELECTION, box, "timestamp DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
