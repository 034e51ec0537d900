/*
 * Lists saved places of a single PlaceType from a cursor and lets the user pick one. Each cursor
 * row is turned into a Place by ORMTools using the adapter's type, and its name and address are
 * shown with the delete button hidden. Tapping the row's button area puts the place into the
 * result intent under PlaceChooserFragment.CHOSEN_PLACE, marks the result as OK and finishes the
 * activity.
 */
package cz.ixroza.cycleplanner.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.dbtasks.ORMTools;
import cz.ixroza.cycleplanner.dbtasks.PlaceType;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.ui.PlaceChooserFragment;

public class PlacesOneRowAdapter extends CursorAdapter {

    /**
     * Passed to ORMTools.loadPlace for each row, so the cursor must hold places of this type.
     */
    private final PlaceType type;

    /**
     * Holds the row's views, created once in newView and stored as the view tag so bindView skips
     * repeated lookups.
     */
    public static class ViewHolder {
        public final TextView placeName;
        public final TextView placeAddress;
        public final ImageButton deleteButton;
        public final LinearLayout buttonLayout;

        public ViewHolder(View view) {
            placeName = (TextView) view.findViewById(R.id.two_line_primary_text);
            placeAddress= (TextView) view.findViewById(R.id.two_line_secondary_text);
            deleteButton = (ImageButton) view.findViewById(R.id.two_line_delete);
            buttonLayout = (LinearLayout) view.findViewById(R.id.button_layout);
        }
    }

    public PlacesOneRowAdapter(Context context, Cursor c, PlaceType type, int flags) {
        super(context, c, flags);
        this.type = type;
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_2_button, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag();

        final Place place = ORMTools.loadPlace(type, cursor);
        // If no place can be loaded from the row, nothing is bound.
        if (place != null) {
            viewHolder.placeName.setText(place.getHumanName());
            viewHolder.placeAddress.setText(place.getAddress());

            viewHolder.deleteButton.setVisibility(View.GONE);

            viewHolder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's context must be an Activity, or this cast throws when the row
                    // is tapped.
                    finishWithResult((Activity) context, place);
                }
            });
        }
    }

    /**
     * The place travels as an intent extra, so the caller reads it back under CHOSEN_PLACE from
     * the result intent.
     */
    private void finishWithResult(Activity activity, Place place) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(PlaceChooserFragment.CHOSEN_PLACE, place);
        activity.setResult(Activity.RESULT_OK,returnIntent);
        activity.finish();
    }
}
