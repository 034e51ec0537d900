/*
 * Runs a Nominatim text search off the main thread and delivers the hits as Place objects through
 * a Retrofit callback. getPlace starts a SearchTask. Its background step asks a Geocoder for raw
 * results, and its main-thread step turns each result into a Place with that same Geocoder and
 * then reports success or failure.
 */
package cz.ixroza.cycleplanner.geocoding;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import cz.ixroza.cycleplanner.api.nominatim.NominatimData;
import cz.ixroza.cycleplanner.pojos.Place;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

public class NominatimWrapper {

    private static final String TAG = NominatimWrapper.class.getSimpleName();

    public static void getPlace(Context context, @NonNull String search, @NonNull Callback<List<Place>> callback){
        new SearchTask(context, callback).execute(search);
    }


    /**
     * The context is held only weakly, so the task does not keep the activity alive. If the
     * context is gone by the time onPostExecute runs, the callback is never called.
     */
    private static class SearchTask extends AsyncTask<String, Void, NominatimData[]>{
        private WeakReference<Context> mRefContext;
        private final Callback<List<Place>> mCallback;
        private Geocoder mGeocoder;

        public SearchTask (Context activity, @NonNull Callback<List<Place>> callback){
            this.mRefContext = new WeakReference<>(activity);
            mCallback = callback;
            mGeocoder = new Geocoder(activity);
        }

        @Override
        protected NominatimData[] doInBackground(String... params) {
            // Only params[0] is searched. A missing context or a null query yields null, which
            // onPostExecute reports as failure.
            return mRefContext.get() != null && params != null && params[0] != null ? mGeocoder.getNominatimDataForLocation(params[0]) : null;
        }

        @Override
        protected void onPostExecute(NominatimData[] nominatimData) {
            super.onPostExecute(nominatimData);
            List<Place> places = new ArrayList<>(3);
            if (mRefContext.get() != null){
                if (nominatimData != null) {
                    // Results that getPlaceFromData maps to null are skipped. A search that yields
                    // no usable Place ends in failure with a "Nothing found" cause, never in
                    // success with an empty list.
                    for (NominatimData n : nominatimData) {
                        Place place = mGeocoder.getPlaceFromData(n);
                        if (place != null) {
                            places.add(place);
                        }
                    }
                    if (places.isEmpty()){
                        mCallback.failure(RetrofitError.unexpectedError("", new RuntimeException("Nothing found")));
                    }
                    else {
                        mCallback.success(places, null);
                    }
                }
                else {
                    mCallback.failure(RetrofitError.unexpectedError("", new RuntimeException("Nothing found")));
                }
            }
        }
    }

}
