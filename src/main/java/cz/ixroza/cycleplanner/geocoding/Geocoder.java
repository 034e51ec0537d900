package cz.ixroza.cycleplanner.geocoding;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.api.nominatim.NominatimData;
import cz.ixroza.cycleplanner.dbtasks.Cities;
import cz.ixroza.cycleplanner.pojos.City;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.utils.NetworkHelper;
import cz.ixroza.cycleplanner.utils.PrefUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * This class deals with getting street name for supplied coordinates or the other way around.
 */
public class Geocoder {

    /**
     * Nominatim address lookups below run on the calling thread with a blocking HTTP call, so
     * callers must stay off the main thread.
     */
    private static final String TAG = Geocoder.class.getSimpleName();

    private static final String REVERSE = "reverse?";
    private static final String SEARCH = "search?";

    private static final String LATITUDE = "lat";
    private static final String LONGITUDE = "lon";
    private static final String FORMAT = "format";
    private static final String ADDRESS_DETAILS = "addressdetails";
    private static final String QUERY = "q";

    private static final String LANGUAGE = "accept-language";
    private static final String MAX_RESULTS = "limit";
    private static final String VIEWBOX = "viewbox";
    private static final String BOUNDED = "bounded";

    /**
     * Only a weak reference is kept so this object does not keep an activity alive; the
     * bounding-box lookup is skipped once it has been collected.
     */
    private WeakReference<Context> mContextReference;
    private String noStreetName = "";
    private String noCityName = "";

    protected Locale mLocale;

    public Geocoder(Context activity) {
        mContextReference = new WeakReference<>(activity);
        mLocale = Locale.getDefault();
        // Read eagerly so the instance methods still have fallback texts after the context is
        // gone.
        noStreetName = activity.getString(R.string.no_street_name);
        noCityName = activity.getString(R.string.no_city_name);
    }

    /**
     * Queries Nominatim for the given address, limited to the bounding box of the selected city
     * if one is known.
     *
     * @param address searched address
     * @return raw JSON reply with the first result for given address, or null on error
     */
    private String getAddressForLocation(String address) {
        Uri.Builder builderUri = Uri.parse(NetworkHelper.nominatimUrl() + SEARCH)
                .buildUpon()
                .appendQueryParameter(QUERY, address)
                .appendQueryParameter(FORMAT, "json")
                .appendQueryParameter(LANGUAGE, mLocale.getLanguage())
                .appendQueryParameter(MAX_RESULTS, "1")
                .appendQueryParameter(ADDRESS_DETAILS, "1");
        // With no context or no selected city, the search runs without a viewbox and is not
        // limited to any area.
        City scope = null;
        if (mContextReference.get() != null) {
            Context activity = mContextReference.get();
            scope = Cities.getById(activity, PrefUtils.getCityDbId(activity));
        }
        if (scope != null) {
            // Locale.ENGLISH keeps the decimal point, because a locale using decimal commas would
            // break the comma-separated list. Order is left lon, top lat, right lon, bottom lat,
            // for example "14.224400,50.177400,14.706800,49.941900".
            String box = String
                    .format(Locale.ENGLISH, "%f,%f,%f,%f", scope.getBoxLeftLongitude(), scope.getBoxTopLatitude(),
                            scope.getBoxRightLongitude(), scope.getBoxBottomLatitude());
            builderUri.appendQueryParameter(VIEWBOX, box);
            // bounded=1 makes Nominatim return only results inside the viewbox instead of merely
            // preferring them.
            builderUri.appendQueryParameter(BOUNDED, "1");
        }
        Uri url = builderUri.build();
        OkHttpClient client = NetworkHelper.getClient();
        String reply = null;

        String rawUrl = url.toString();
        Request request = new Request.Builder().url(rawUrl).build();
        try {
            // Blocking call.
            Response response = client.newCall(request).execute();
            if (response != null) {
                reply = response.body().string();
            }
        } catch (IOException ex) {
            Log.w(TAG, "Nominatim IO error " + ex);
        }
        return reply;
    }

    /**
     * Queries Nominatim for the address at the given geopoints.
     *
     * @param latitude  of the location
     * @param longitude of the location
     * @return raw JSON reply for given geopoints, or null on error
     */
    private String getAddressForGeopoints(double latitude, double longitude) {
        // The reverse endpoint answers with a single JSON object, not an array, which is why
        // buildSingleAddress parses it.
        Uri url = Uri.parse(NetworkHelper.nominatimUrl() + REVERSE)
                .buildUpon()
                .appendQueryParameter(LATITUDE, String.valueOf(latitude))
                .appendQueryParameter(LONGITUDE, String.valueOf(longitude))
                .appendQueryParameter(FORMAT, "json")
                .appendQueryParameter(LANGUAGE, mLocale.getLanguage())
                .appendQueryParameter(ADDRESS_DETAILS, "1")
                .build();

        OkHttpClient client = NetworkHelper.getClient();
        String reply = null;


        String rawUrl = url.toString();
        Request request = new Request.Builder().url(rawUrl).build();
        try {
            Log.d(TAG,"nominatim reverse geocoding url:" + rawUrl);
            Response response = client.newCall(request).execute();
            reply = response.body().string();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return reply;
    }

    /**
     * Parses a search reply, which is a JSON array. A null reply, malformed JSON or an empty array
     * all give null, so callers only need one null check.
     */
    private NominatimData[] buildAddress(String result) {
        NominatimData[] addressList = null;
        Gson gson = new Gson();
        // Building Address Objects
        if (result != null) {
            try {
                // Creating addressList using gson from the result
                addressList = gson.fromJson(result, NominatimData[].class);
            } catch (JsonSyntaxException ex) {
                Log.d(TAG, "Malformed result: + "+result);
            }
        }
        if (addressList != null && addressList.length >= 1) {
            return addressList;
        }
        else {
            return null;
        }
    }

    /**
     * Parses a reverse reply into one object. A null reply or malformed JSON gives null.
     */
    private NominatimData buildSingleAddress(String result) {
        NominatimData addressNominatim = null;
        Gson gson = new Gson();
        // Building Address Objects
        if (result != null) {
            try {
                // Creating arrayData using gson from the result
                addressNominatim = gson.fromJson(result, NominatimData.class);
            } catch (JsonSyntaxException ex) {
                // malformed reply, no address
            }
        }

        return addressNominatim;
    }

    /**
     * This method will get {@link NominatimData} for given location
     *
     * @param locationName searched location
     * @return found results, or null if there are none
     */
    public NominatimData[] getNominatimDataForLocation(String locationName) {
        return buildAddress(getAddressForLocation(locationName));
    }

    /**
     * This method will get address for given geopoints and will return it's first result
     *
     * @param latitude  of the location
     * @param longitude of the location
     * @return First result
     */
    public NominatimData getNominatimDataForGeopoints(double latitude, double longitude) {
        return buildSingleAddress(getAddressForGeopoints(latitude, longitude));
    }

    public NominatimData getNominatimDataForGeopoints(Location location) {
        return buildSingleAddress(getAddressForGeopoints(location.getLatitude(), location.getLongitude()));
    }

    /**
     * Method for getting correct street name <b>Note:</b> if there is no any street name
     * information, than we return the no-street-name text
     *
     * @return correct street name
     */
    public static String setUpStreet(Context context, NominatimData data) {
        String streetName = null;
        String num = "";
        if (data != null && data.getNominatimAddress() != null) {
            if (data.getNominatimAddress().getHouse_number() != null) {
                num = " " + data.getNominatimAddress().getHouse_number();
            }
            if (data.getNominatimAddress().getRoad() != null) {
                streetName = data.getNominatimAddress().getRoad();
            } else if (data.getNominatimAddress().getPedestrian() != null) {
                streetName = data.getNominatimAddress().getPedestrian();
            }
        }
        if (streetName == null) {
            streetName = context != null ? context.getString(R.string.no_street_name) : "";
        }
        return streetName+num;
    }

    /**
     * Method for getting correct street name <b>Note:</b> if there is no any street name
     * information, than we return the no-street-name text
     *
     * @return correct street name
     */
    public String setUpStreet(NominatimData data) {
        String streetName = noStreetName;
        String num = "";
        if (data != null && data.getNominatimAddress() != null) {
            if (data.getNominatimAddress().getHouse_number() != null) {
                num = " " + data.getNominatimAddress().getHouse_number();
            }
            if (data.getNominatimAddress().getRoad() != null) {
                streetName = data.getNominatimAddress().getRoad();
            } else if (data.getNominatimAddress().getPedestrian() != null) {
                streetName = data.getNominatimAddress().getPedestrian();
            }
        }

        return streetName+num;
    }

    /**
     * Method for getting correct city name <b>Note:</b> if there is no any city name information,
     * than we return the no-city-name text
     *
     * @param data Nominatim data
     * @return correct city name
     */
    private static String getCity(Context context, NominatimData data) {
        String city = null;
        if (data.getNominatimAddress() != null && data.getNominatimAddress().getCity() != null) {
            city = data.getNominatimAddress().getCity();
        }
        return city == null ? (context != null ? context.getString(R.string.no_city_name) : "") : city;
    }

    /**
     * Method for getting correct city name <b>Note:</b> if there is no any city name information,
     * than we return the no-city-name text
     *
     * @param data Nominatim data
     * @return correct city name
     */
    private String getCity(NominatimData data) {
        String city = noCityName;
        if (data.getNominatimAddress() != null && data.getNominatimAddress().getCity() != null) {
            city = data.getNominatimAddress().getCity();
        }
        return city;
    }

    /**
     * Converts Nominatim {@link NominatimData} to a POJO {@link Place}.
     *
     * @param data Nominatim data to be converted
     * @return {@link Place} equivalent of the data.
     */
    public static Place getPlaceFromData(Context context, NominatimData data) {
        Place place = new Place();
        if (data == null) {
            place = null;
        } else {
            try {
                place.setLatitude(Double.valueOf(data.getLat()));
                place.setLongitude(Double.valueOf(data.getLon()));
                place.setStreet(setUpStreet(context, data));
                place.setCity(getCity(context, data));
                place.setSaved(false);
            } catch (NumberFormatException e) {
                Log.w(TAG, "Nominatim parse error " + e);
            }
        }
        return place;
    }

    /**
     * Converts Nominatim {@link NominatimData} to a POJO {@link Place}.
     *
     * @param data Nominatim data to be converted
     * @return {@link Place} equivalent of the data.
     */
    public Place getPlaceFromData(NominatimData data) {
        Place place = new Place();
        if (data == null) {
            place = null;
        } else {
            try {
                place.setLatitude(Double.valueOf(data.getLat()));
                place.setLongitude(Double.valueOf(data.getLon()));
                place.setStreet(setUpStreet(data));
                place.setCity(getCity(data));
                place.setSaved(false);
            } catch (NumberFormatException e) {
                Log.w(TAG, "Nominatim parse error " + e);
            }
        }
        return place;
    }
}
