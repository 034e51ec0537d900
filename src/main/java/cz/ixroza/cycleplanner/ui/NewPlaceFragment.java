/*
 * Lets the user pick a location, through either a chooser screen or a map screen, and save it
 * under a typed name. Both pickers are started for result with PLACE_RESULT; the returned Place is
 * kept in the place field, enables the create button and is shown in the address row. If the place
 * has no street, PeliasWrapper is asked to reverse geocode it. Its callback posts a
 * ReverseGeocodeMessage on the EventBus, tagged with the current placeId, and onEventMainThread
 * accepts only the message carrying the latest id. EventBus registration spans only the fragment's
 * view, from onCreateView to onDestroyView.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.dbtasks.SavePlaceTask;
import cz.ixroza.cycleplanner.geocoding.PeliasWrapper;
import cz.ixroza.cycleplanner.messages.ReverseGeocodeMessage;
import cz.ixroza.cycleplanner.pojos.Place;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewPlaceFragment extends Fragment {

    /**
     * Also used by the static nested callback, which has no fragment instance to log through.
     */
    private static final String TAG = "NewPlaceFragment";
    /**
     * One request code is shared by both pickers, so onActivityResult handles a result from either
     * one the same way.
     */
    private static final int PLACE_RESULT = 1;

    @Bind(R.id.place_name_text) EditText newPlaceName;
    @Bind(R.id.create_place_button) Button createPlaceButton;
    @Bind(R.id.address_row) TextView btnAddress;
    @Bind(R.id.address_button) ImageButton btnToMap;

    /**
     * Last place returned by a picker; while it is null, a click on the create button does
     * nothing.
     */
    private Place place;
    /**
     * Tag of the latest reverse geocoding request; it is replaced on each handlePlace call, so
     * replies to older requests no longer match.
     */
    private Long placeId;

    public NewPlaceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_place_fragment, container, false);
        ButterKnife.bind(this, rootView);
        // Events update btnAddress, so this registration is paired with the unregister in
        // onDestroyView and only lasts while the views exist.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Stays disabled until handlePlace receives a non-null place.
        createPlaceButton.setEnabled(false);

        setUpOpenChooser(btnAddress, PLACE_RESULT, Pin.NEW_PLACE);
        setUpOpenMap(btnToMap, PLACE_RESULT, Pin.NEW_PLACE);

        createPlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (place != null) {
                    // The name is taken as typed and may be empty; navigation up starts right
                    // after execute returns.
                    SavePlaceTask t = new SavePlaceTask(getActivity(), place,
                            newPlaceName.getText().toString());
                    t.execute();
                    NavUtils.navigateUpFromSameTask(getActivity());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes leave place unchanged.
        if (requestCode == PLACE_RESULT && resultCode == Activity.RESULT_OK) {
            place = data.getParcelableExtra(PlaceChooserFragment.CHOSEN_PLACE);
            handlePlace(place, btnAddress);
        }
    }

    /**
     * id is the request code and type the marker type sent under Pin.MARKER_TYPE; the current
     * place, if any, goes along as INIT_PLACE so the picker can start from it.
     */
    private void setUpOpenChooser(TextView view, final int id, final int type) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), PlaceChooserActivity.class);
                if (place != null) {
                    i.putExtra(PlaceMapFragment.INIT_PLACE, place);
                }
                i.putExtra(Pin.MARKER_TYPE, type);
                i.putExtra(PlaceChooserFragment.HIDE_SAVED, true);
                startActivityForResult(i, id);
            }
        });
    }

    /**
     * Sets up opening map for choosing location.
     */
    private void setUpOpenMap(ImageButton button, final int id, final int type) {
        // Works like setUpOpenChooser but opens the map screen and sends no HIDE_SAVED flag.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), PlaceMapActivity.class);
                if (place != null) {
                    i.putExtra(PlaceMapFragment.INIT_PLACE, place);
                }
                i.putExtra(Pin.MARKER_TYPE, type);
                startActivityForResult(i, id);
            }
        });
    }

    /**
     * Enables saving and sets proper text for the place to the view.
     */
    private void handlePlace(Place place, TextView text) {
        // A null place or view is ignored, so the button and placeId are left as they were.
        if (place != null && text != null) {
            createPlaceButton.setEnabled(true);
            // A new id on every call makes any reply still pending for an earlier place fail the
            // check in onEventMainThread.
            placeId = Place.generateId();

            // if street is not set, we need to perform reverse geocoding request.
            if (TextUtils.isEmpty(place.getStreet())) {
                // The row keeps this text until a matching ReverseGeocodeMessage arrives.
                text.setText(R.string.searching_for_address);
                PeliasWrapper.addNames(place, new ReverseGeocodingCallback(placeId));
            } else {
                text.setText(place.getNameAndCity());
            }
        }
    }

    /**
     * A geocoded place that still has an empty street is shown as having no street name, instead
     * of being geocoded again.
     */
    public void onEventMainThread(ReverseGeocodeMessage event) {
        // placeId is null until a place has been handled, so no message is accepted before then.
        if (placeId != null && placeId.equals(event.getIdCode())) {
            if (TextUtils.isEmpty(event.getPlace().getStreet())) {
                // With a non-empty street, handlePlace below takes the else branch; without it,
                // handlePlace would make a new id and send another request for the same place.
                event.getPlace().setStreet(getString(R.string.no_street_name));
            }
            handlePlace(event.getPlace(), btnAddress);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Being static, it keeps no reference to the fragment and reports back only through the
     * EventBus, tagged with idCode.
     */
    private static class ReverseGeocodingCallback implements Callback<Place> {
        private final long idCode;

        public ReverseGeocodingCallback(long idCode) {
            this.idCode = idCode;
        }

        @Override
        public void success(Place place, Response response) {
            Log.d(TAG, "new geocoder place: " + place);
            EventBus.getDefault().post(new ReverseGeocodeMessage(place, idCode));
        }

        @Override
        public void failure(RetrofitError error) {
            // Failures are only logged, so the row keeps showing the searching text.
            Log.d(TAG, "error: " + error.toString());
        }
    }
}
