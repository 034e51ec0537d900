/*
 * Lists the saved places of the current city using the same loader as AllPlacesActivity, with a
 * button that opens NewPlaceActivity. Its own adapter reuses PlacesOneRowAdapter's row layout and
 * ViewHolder, but only fills in the name and address and hides the delete button. Loading starts
 * in onActivityCreated, and new cursors are swapped in as the provider reports changes.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.dbtasks.ORMTools;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.ui.adapters.PlacesOneRowAdapter;

/**
 * Saved places of the current city, most recently used first, and a button that opens
 * NewPlaceActivity. The list follows the provider, so a new place shows up when saved.
 */
public class PlacesFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Typed as a plain CursorAdapter, since only swapCursor is called on it.
     */
    private CursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.places_fragment, container, false);

        ListView list = (ListView) rootView.findViewById(R.id.places_list);
        list.setEmptyView(rootView.findViewById(R.id.places_empty));
        // Uses SavedPlacesAdapter rather than PlacesOneRowAdapter, so tapping a row does not
        // return a result and finish the activity.
        adapter = new SavedPlacesAdapter(getActivity());
        list.setAdapter(adapter);

        rootView.findViewById(R.id.new_place_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is expected; the new place shows up through the loader.
                startActivity(new Intent(getActivity(), NewPlaceActivity.class));
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Shared query: rows with saved = "yes" inside the current city's box, ordered by
        // last_access descending.
        return AllPlacesActivity.savedPlacesLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * Name and address rows in the layout PlacesOneRowAdapter uses, without its pick-and-finish
     * action and without the delete button.
     */
    private static class SavedPlacesAdapter extends CursorAdapter {

        /**
         * Created with no cursor and flags 0; the loader supplies the cursors.
         */
        SavedPlacesAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_2_button, parent, false);
            // The holder is created once per row view and reused on every rebind, so findViewById
            // is not repeated.
            view.setTag(new PlacesOneRowAdapter.ViewHolder(view));
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            PlacesOneRowAdapter.ViewHolder viewHolder = (PlacesOneRowAdapter.ViewHolder) view.getTag();
            // Reads the row at the cursor's current position into a Place, so its display helpers
            // can be used.
            Place place = ORMTools.loadSavedPlace(cursor);
            // Shows the street when the place has no name.
            viewHolder.placeName.setText(place.getHumanName());
            viewHolder.placeAddress.setText(place.getAddress());
            // Set on every bind, because recycled views pass through here again.
            viewHolder.deleteButton.setVisibility(View.GONE);
        }
    }
}
