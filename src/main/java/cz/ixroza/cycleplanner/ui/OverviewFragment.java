/*
 * Shows summed ride statistics for the period given by the activity's start timestamp. A loader
 * queries RecordHeaderEntry.CONTENT_URI_SUM with that timestamp as the only selection argument.
 * onLoadFinished reads distance from column 0 and duration from column 1 of the first row. It
 * formats six values from them and swaps the progress wheel for the content.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.provider.DataContract;
import cz.ixroza.cycleplanner.ui.adapters.CursorOnceLoader;
import cz.ixroza.cycleplanner.utils.DirectionInstructionUtils;
import cz.ixroza.cycleplanner.utils.GeoUtils;
import cz.ixroza.cycleplanner.views.TextViewRR;

public class OverviewFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = OverviewFragment.class.getSimpleName();

    @Bind(R.id.progress_wheel) ProgressWheel progressWheel;
    @Bind(R.id.content) ScrollView content;

    @Bind(R.id.rec_distance) TextViewRR recDistance;
    @Bind(R.id.rec_time) TextViewRR recTime;
    @Bind(R.id.rec_avg_speed) TextViewRR recAvgSpeed;
    @Bind(R.id.rec_calories) TextViewRR recCalories;
    @Bind(R.id.rec_saved_nox) TextViewRR recSavedNox;
    @Bind(R.id.rec_co2) TextViewRR recCo2;

    /**
     * Loader id; this is the fragment's only loader.
     */
    private static final int SUM_LOADER = 0;

    private double distance;
    private long duration;
    private long startTimestamp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.overview_fragment, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Defaults to 0 when the intent lacks the extra; it must be read before initLoader,
        // because onCreateLoader uses it.
        startTimestamp = getActivity().getIntent().getLongExtra(OverviewActivity.OVERVIEW_START_TIMESTAMP, 0);

        getLoaderManager().initLoader(SUM_LOADER, null, this);


        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Uri recordsUri = DataContract.RecordHeaderEntry.CONTENT_URI_SUM;
        // With projection and selection null, the provider decides the columns, and onLoadFinished
        // relies on their order.
        return new CursorOnceLoader(getActivity(), recordsUri, null, null,
        new String[]{String.valueOf(startTimestamp)}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // An empty cursor changes nothing, so the progress wheel stays visible.
        if (cursor.moveToFirst()) {
            distance = cursor.getDouble(0);
            duration = cursor.getLong(1);

            // Distance is truncated to whole units, for example 1234.9 becomes 1234.
            recDistance.setText(DirectionInstructionUtils.getLengthString((int) distance));
            // Duration is divided by 1000 and truncated: 90500 becomes 90.
            recTime.setText(DirectionInstructionUtils.getDurationString((int) (duration / 1000.)));
            recAvgSpeed.setText(GeoUtils.getAvgSpeed(duration, distance));
            recCalories.setText(GeoUtils.getCalories(duration));
            recSavedNox.setText(GeoUtils.getNoX(distance));
            recCo2.setText(GeoUtils.getCo2(distance));

            progressWheel.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No cursor is stored in a field, so nothing needs releasing here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
