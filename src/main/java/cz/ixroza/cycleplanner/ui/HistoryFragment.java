/*
 * Lists recorded rides from the content provider, newest first, and shows an empty view when there
 * are none. onCreateView builds the list and an adapter with no cursor. onActivityCreated then
 * starts the loader, whose cursor is swapped into the adapter and taken out again when the loader
 * resets.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.provider.DataContract.RecordHeaderEntry;
import cz.ixroza.cycleplanner.ui.adapters.RecordedAdapter;

/**
 * Recorded rides, newest first. Tapping a row opens it in RecordActivity (RecordedAdapter).
 */
public class HistoryFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The positions that RecordedAdapter reads.
     */
    private static final String[] PROJECTION = {
            RecordHeaderEntry.COLUMN_ID,
            RecordHeaderEntry.COLUMN_ORIGIN,
            RecordHeaderEntry.COLUMN_DESTINATION,
            RecordHeaderEntry.COLUMN_DISTANCE,
            RecordHeaderEntry.COLUMN_DURATION,
            RecordHeaderEntry.COLUMN_DATE
    };

    private RecordedAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.history_fragment, container, false);
        ListView list = (ListView) rootView.findViewById(R.id.history_list);
        list.setEmptyView(rootView.findViewById(R.id.history_empty));
        // Starts without a cursor; rows appear once onLoadFinished swaps one in.
        adapter = new RecordedAdapter(getActivity(), null, 0);
        list.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the activity exists, because onCreateLoader uses getActivity() as its context.
        // initLoader reuses an existing loader with id 0, for example after a rotation, instead of
        // querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no selection, every header row is returned, sorted by date descending.
        return new CursorLoader(getActivity(), RecordHeaderEntry.CONTENT_URI, PROJECTION, null, null,
                RecordHeaderEntry.COLUMN_DATE + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter no longer holds one that the loader is about to close.
        adapter.swapCursor(null);
    }
}
