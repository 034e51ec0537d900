/*
 * Lists recorded rides from a cursor, one row per record. Each row reads its columns by position,
 * shows the origin and destination or a default title, the length and duration, and the start
 * date. Tapping a row opens RecordActivity for that record's id.
 */
package cz.ixroza.cycleplanner.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.dbtasks.SaveRecordTask;
import cz.ixroza.cycleplanner.ui.RecordActivity;
import cz.ixroza.cycleplanner.utils.DirectionInstructionUtils;
import cz.ixroza.cycleplanner.utils.GeoUtils;

public class RecordedAdapter extends CursorAdapter {

    /**
     * Caches the row's views as the view tag so bindView does not look them up again.
     */
    public static class ViewHolder {
        public final TextView firstRow;
        public final TextView secondRow;
        public final FrameLayout rowBody;
        public final TextView timestamp;

        public ViewHolder(View view) {
            firstRow = (TextView) view.findViewById(R.id.two_line_primary_text);
            secondRow = (TextView) view.findViewById(R.id.two_line_secondary_text);
            rowBody = (FrameLayout) view.findViewById(R.id.row_body);
            timestamp = (TextView) view.findViewById(R.id.timestamp);
        }
    }

    public RecordedAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        int layoutId = R.layout.row_2_timestamp;
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag();

        // Column indexes of the record projection: id, origin, destination, distance, duration, start time
        final long rowId = cursor.getLong(0);
        final String origin = cursor.getString(1);
        final String destination = cursor.getString(2);
        final Float distance = cursor.getFloat(3);
        final long dur = cursor.getLong(4);
        final long date = cursor.getLong(5);

        // If either end still holds SaveRecordTask.PLACEHOLDER, the generic title is shown instead
        // of a half-filled "origin - destination".
        if (!SaveRecordTask.PLACEHOLDER.equals(origin) && !SaveRecordTask.PLACEHOLDER.equals(destination)) {
            viewHolder.firstRow.setText(origin + " - " + destination);
        } else {
            viewHolder.firstRow.setText(context.getString(R.string.records_default_row));
        }

        // The distance is truncated to an int, so 1234.9 shows as 1234, and the duration is
        // divided by 1000 before formatting, so 125400 becomes 125; fractions are dropped in both.
        viewHolder.secondRow.setText(DirectionInstructionUtils.getLengthString(distance.intValue()) + ", " +
                DirectionInstructionUtils.getDurationString((int) (dur / 1000)));

        viewHolder.timestamp.setText(GeoUtils.getDate(date));

        // rowId is captured when the row is bound, so a recycled view always opens the record it
        // currently shows.
        viewHolder.rowBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = RecordActivity.buildIntent(context, rowId);
                context.startActivity(intent);
            }
        });
    }
}
