/*
 * Lets the user pick a place and returns it to the hosting activity as a result. Candidates come
 * from saved places, search history, live suggestions while typing, a map screen, and a full
 * search on the keyboard's search action. onCreateView binds the views, registers for bus events,
 * reads the activity's intent extras and starts the history load, plus the saved-place load unless
 * hidden; each incoming event then appends one row. Typing more than two characters posts a
 * delayed handler message, so only the last keystroke in a burst runs a suggestion search.
 * Choosing a place, clearing, or accepting a child activity's result goes through
 * finishWithResult, which sets RESULT_OK with the place under CHOSEN_PLACE.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.dbtasks.Cities;
import cz.ixroza.cycleplanner.dbtasks.LoadPlacesTask;
import cz.ixroza.cycleplanner.dbtasks.LoadSearchHistoryTask;
import cz.ixroza.cycleplanner.geocoding.NominatimWrapper;
import cz.ixroza.cycleplanner.geocoding.PeliasWrapper;
import cz.ixroza.cycleplanner.messages.SavedPlaceMessage;
import cz.ixroza.cycleplanner.messages.SearchHistoryPlaceMessage;
import cz.ixroza.cycleplanner.pojos.City;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlaceChooserFragment extends Fragment {
    private static final String TAG = PlaceChooserFragment.class.getSimpleName();
    /**
     * Created with the fragment and shared by requestQueryUpdate and onDestroyView, which cancel
     * its pending messages.
     */
    private SuggestHandler mHandler = new SuggestHandler(this);

    /**
     * Key used for this fragment's own result and also read from the results of the all-places,
     * all-history and map activities.
     */
    public static final String CHOSEN_PLACE = "chosenPlace";
    /**
     * Boolean intent extra; when true the saved-places list is never loaded.
     */
    public static final String HIDE_SAVED = "listSaved";

    /**
     * Row counts handed to the two loading tasks, plus the suggestion limit passed to the
     * suggestion search.
     */
    private static final int N_PLACES = 3;
    private static final int N_HISTORY = 3;
    private static final int N_SUGGEST = 6;

    /**
     * Debounce window: a new keystroke within 100 ms replaces the pending suggestion search.
     */
    private static final int QUERY_UPDATE_DELAY_MILLIS = 100;

    /**
     * MORE_REQUEST and MAP_REQUEST are activity request codes; MESSAGE_QUERY_UPDATE is a handler
     * message code, so the two sets never meet.
     */
    private static final int MORE_REQUEST = 1;
    private static final int MAP_REQUEST = 2;
    private static final int MESSAGE_QUERY_UPDATE = 3;

    /**
     * These fields are not private so the binder in the same package can assign them; they are
     * null between onDestroyView and the next bind.
     */
    @Bind(R.id.suggest_layout) LinearLayout suggestLayout;
    @Bind(R.id.places) LinearLayout placesLayout;
    @Bind(R.id.search_history) LinearLayout searchHistoryLayout;
    @Bind(R.id.btn_go_map) LinearLayout btnToMap;

    @Bind(R.id.search_clear) ImageButton btnClear;
    @Bind(R.id.back) ImageButton btnBack;
    @Bind(R.id.search_text) EditText searchText;
    @Bind(R.id.progress_wheel) ProgressWheel progressWheel;

    /**
     * Resolved lazily from the preferred city and then cached; if the city lookup returns null it
     * stays null, and both searches do nothing.
     */
    private Location centerLocation;
    /**
     * Stays false when the intent carries no extras, so saved places are loaded by default.
     */
    private boolean hideSavedPlaces;

    public PlaceChooserFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.place_chooser_fragment, container, false);
        // Must run before any bound field below is touched.
        ButterKnife.bind(this, rootView);
        // Registered before the loading tasks are started, so their events find a subscriber.
        EventBus.getDefault().register(this);

        // Options come from the hosting activity's intent rather than fragment arguments.
        final Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            hideSavedPlaces = extras.getBoolean(HIDE_SAVED);
            Place initPlace = extras.getParcelable(PlaceMapFragment.INIT_PLACE);

            if (initPlace != null) {
                // This runs before setUpSearch attaches the text watcher, so showing the preset
                // name does not trigger a suggestion search.
                searchText.setText(initPlace.getHumanName());

                // The clear button appears only when a place was preset; it returns a null place,
                // which lets the caller drop its current choice.
                btnClear.setVisibility(View.VISIBLE);
                btnClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clear means to return action with null data
                        finishWithResult(null);
                    }
                });
            }

            // The map button gets a listener only when extras exist; the marker type and initial
            // place are passed through, and the map's answer arrives in onActivityResult under
            // MAP_REQUEST.
            btnToMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launch map chooser intent
                    Intent i = new Intent(getActivity(), PlaceMapActivity.class);
                    i.putExtra(Pin.MARKER_TYPE,
                            extras.getInt(Pin.MARKER_TYPE));
                    // The cast picks the Parcelable overload of putExtra, since getParcelable is
                    // generic.
                    i.putExtra(PlaceMapFragment.INIT_PLACE, (Parcelable) extras.getParcelable(PlaceMapFragment.INIT_PLACE));
                    startActivityForResult(i, MAP_REQUEST);
                }
            });
        }

        // Finishing without setResult leaves the platform default, RESULT_CANCELED, for the
        // caller.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        setUpSearch(searchText);

        if (!hideSavedPlaces) {
            new LoadPlacesTask(getActivity()).execute(N_PLACES);
        }

        new LoadSearchHistoryTask(getActivity()).execute(N_HISTORY);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        // A queued suggestion search would read the released views.
        mHandler.removeMessages(MESSAGE_QUERY_UPDATE);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Appends one saved-place row per event to placesLayout, in arrival order. Events stamped with
     * another activity's hash code are ignored, so an event can only add rows to the screen it was
     * meant for. An overflow event adds a one-pixel grey separator followed by an "all places" row
     * that opens AllPlacesActivity.
     */
    public void onEventMainThread(SavedPlaceMessage event) {
        if (getActivity() == null || getActivity().hashCode() != event.getParentHashCode()) {
            return;
        }

        final Place place = event.getPlace();

        Log.d(TAG, "Got place " + place.toString());

        final LinearLayout inflatedView = (LinearLayout) View.inflate(getActivity(),
                R.layout.row_1_icon, null);
        final TextView text = (TextView) inflatedView.findViewById(R.id.primary_text);
        final ImageView icon = (ImageView) inflatedView.findViewById(R.id.icon);

        // A normal row selects its place directly; an overflow row carries no place of its own.
        if (!event.isOverflow()) {
            text.setText(place.getHumanName());
            icon.setImageResource(R.drawable.ic_pin_drop_grey600_24dp);

            createPlaceListener(inflatedView, place);
        } else {
            View separator = new View(getActivity());
            separator.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_700));
            placesLayout.addView(separator, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1));

            text.setText(R.string.all_places);
            inflatedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launch all places intent
                    Intent i = new Intent(getActivity(), AllPlacesActivity.class);
                    // The chosen place comes back through onActivityResult under MORE_REQUEST and
                    // is forwarded as this fragment's result.
                    startActivityForResult(i, MORE_REQUEST);
                }
            });
        }
        placesLayout.addView(inflatedView);
        placesLayout.invalidate();
    }

    /**
     * Mirrors the saved-place handler for history rows: same activity check, history icon, and an
     * overflow row that opens AllHistoryActivity with the same request code.
     */
    public void onEventMainThread(SearchHistoryPlaceMessage event) {
        if (getActivity() == null || getActivity().hashCode() != event.getParentHashCode()) {
            return;
        }

        final Place place = event.getPlace();

        Log.d(TAG, "Got history place " + place.toString());

        final LinearLayout inflatedView = (LinearLayout) View.inflate(getActivity(),
                R.layout.row_1_icon, null);
        final TextView text = (TextView) inflatedView.findViewById(R.id.primary_text);
        final ImageView icon = (ImageView) inflatedView.findViewById(R.id.icon);

        if (!event.isOverflow()) {
            text.setText(place.getHumanName());
            icon.setImageResource(R.drawable.ic_history_grey600_24dp);

            createPlaceListener(inflatedView, place);
        } else {
            View separator = new View(getActivity());
            separator.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_700));
            searchHistoryLayout.addView(separator, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1));

            text.setText(R.string.all_history);
            inflatedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launch all history intent
                    Intent i = new Intent(getActivity(), AllHistoryActivity.class);
                    startActivityForResult(i, MORE_REQUEST);
                }
            });
        }
        searchHistoryLayout.addView(inflatedView);
        searchHistoryLayout.invalidate();
    }

    /**
     * Shared by saved, history and suggestion rows; the place is captured per row, so each row
     * returns its own place.
     */
    private void createPlaceListener(View view, final Place place) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(place);
            }
        });
    }

    /**
     * A null place is allowed and still gives RESULT_OK. If the fragment is detached, nothing is
     * set and the result is dropped.
     */
    private void finishWithResult(Place place) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(CHOSEN_PLACE, place);
        Activity parentActivity = getActivity();
        if (parentActivity != null) {
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }
    }

    private void setUpSearch(EditText editText) {

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();

                    return true;
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: "ab" schedules nothing, "abc" schedules a search. Shortening the text
                // below three characters leaves the previous suggestions on screen, because
                // nothing clears them here.
                if (s.length() > 2) {
                    requestQueryUpdate(s.toString());
                }
            }
        });
    }

    /**
     * Removing the pending message before posting is what debounces. Typing "abcd" with keys 50 ms
     * apart runs a single search, 100 ms after the "d".
     */
    void requestQueryUpdate(String query) {
        mHandler.removeMessages(MESSAGE_QUERY_UPDATE);
        mHandler.sendMessageDelayed(Message.obtain(mHandler, MESSAGE_QUERY_UPDATE, query),
                QUERY_UPDATE_DELAY_MILLIS);
    }

    /**
     * Reads the field's current text when the delayed message fires, not when the key was pressed.
     * Results go to SearchCallback, which holds only weak references, so a late reply cannot keep
     * this fragment alive.
     */
    private void performSuggestSearch() {
        String query = searchText.getText().toString();

        if (centerLocation == null) {
            City center = Cities.getById(getActivity(), PrefUtils.getCityDbId(getActivity()));
            if (center != null) {
                centerLocation = center.getCenter();
            }
        }
        // Without a centre location, no request is sent and the old suggestions stay.
        if (centerLocation != null) {
            PeliasWrapper.getSuggestedPlaces(query, centerLocation.getLatitude(), centerLocation.getLongitude(),
                    N_SUGGEST, new SearchCallback(getActivity(), this));
        }
    }

    /**
     * The full search returns the first geocoded match directly as the result, instead of listing
     * the matches.
     */
    private void performSearch() {

        String query = searchText.getText().toString();
        // Dropping focus and hiding the keyboard lets the progress wheel and the outcome be seen.
        searchText.clearFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

        // The wheel stays visible until the request succeeds with no match, fails, or no centre is
        // found.
        progressWheel.setVisibility(View.VISIBLE);

        if (centerLocation == null) {
            City center = Cities.getById(getActivity(), PrefUtils.getCityDbId(getActivity()));
            if (center != null) {
                centerLocation = center.getCenter();
            }
        }
        if (centerLocation != null) {
            // This callback can arrive after onDestroyView, so it checks the activity and the
            // wheel for null before using them.
            NominatimWrapper.getPlace(getActivity(), query, new retrofit.Callback<List<Place>>() {
                        @Override
                        public void success(List<Place> places, Response response) {
                            // When a match arrives with the activity gone, the else branch runs
                            // and only hides the wheel if it is still bound.
                            if (!places.isEmpty() && getActivity() != null) {
                                finishWithResult(places.get(0));
                            } else if (progressWheel != null) {
                                progressWheel.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (progressWheel != null) {
                                progressWheel.setVisibility(View.GONE);
                            }
                        }
                    }
            );
        } else {
            // No centre city could be found, so the wheel is hidden at once and no search is made.
            progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Both request codes are handled the same way, forwarding the child's place as this fragment's
     * result; cancelled children are ignored, and the user stays on this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // See which child activity is calling us back.
        if (requestCode == MORE_REQUEST && resultCode == Activity.RESULT_OK) {
            Place place = intent.getParcelableExtra(CHOSEN_PLACE);
            finishWithResult(place);
        }
        if (requestCode == MAP_REQUEST && resultCode == Activity.RESULT_OK) {
            Place place = intent.getParcelableExtra(CHOSEN_PLACE);
            finishWithResult(place);
        }
    }

    /**
     * Declared static and holding the fragment weakly, so a pending delayed message does not keep
     * a destroyed fragment reachable.
     */
    private static class SuggestHandler extends Handler {

        private WeakReference<PlaceChooserFragment> wrFragment;

        private SuggestHandler(PlaceChooserFragment fragment) {
            this.wrFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            // Only the query-update code is acted on; any other message is ignored.
            switch (msg.what) {
                case MESSAGE_QUERY_UPDATE:
                    PlaceChooserFragment fragment = wrFragment.get();
                    if (fragment != null) {
                        fragment.performSuggestSearch();
                    }
                    break;
            }
        }
    }

    /**
     * Fills suggestLayout with one row per suggested place, replacing the earlier list. It acts
     * only while both the activity and the fragment are still reachable and the views are still
     * bound.
     */
    private static class SearchCallback implements retrofit.Callback<List<Place>> {

        private WeakReference<Activity> wrActivity;
        private WeakReference<PlaceChooserFragment> wrFragment;

        public SearchCallback(Activity parentActivity, PlaceChooserFragment fragment) {
            this.wrActivity = new WeakReference<>(parentActivity);
            this.wrFragment = new WeakReference<>(fragment);
        }

        @Override
        public void success(final List<Place> places, final Response response) {

            PlaceChooserFragment localFragment = wrFragment.get();
            Activity localActivity = wrActivity.get();

            if (localActivity != null && localFragment != null && localFragment.suggestLayout != null) {
                // Replacing rather than appending keeps the list limited to the latest query's
                // results.
                localFragment.suggestLayout.removeAllViews();

                for (Place place : places) {
                    final LinearLayout inflatedView = (LinearLayout) View.inflate(localActivity,
                            R.layout.row_1_icon, null);
                    final TextView text = (TextView) inflatedView.findViewById(R.id.primary_text);
                    final ImageView icon = (ImageView) inflatedView.findViewById(R.id.icon);

                    // Suggestions show name and city, unlike saved and history rows, which show
                    // the human name only.
                    text.setText(place.getNameAndCity());
                    icon.setImageResource(R.drawable.ic_map_marker_grey600_24dp);

                    localFragment.createPlaceListener(inflatedView, place);
                    localFragment.suggestLayout.addView(inflatedView);
                }
                localFragment.suggestLayout.invalidate();

                localFragment.searchText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * A failed request empties the suggestion list, so no rows from an earlier query remain.
         */
        @Override
        public void failure(RetrofitError error) {
            PlaceChooserFragment localFragment = wrFragment.get();
            Activity localActivity = wrActivity.get();

            if (localActivity != null && localFragment != null && localFragment.suggestLayout != null) {
                localFragment.suggestLayout.removeAllViews();
            }
        }
    }
}
