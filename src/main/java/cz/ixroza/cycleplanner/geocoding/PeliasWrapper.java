/*
 * Turns coordinates or typed text into Place objects through the Pelias geocoder and reports the
 * outcome through Retrofit callbacks. Each public call gets a client from getPelias and fires a
 * reverse or nearby-suggest request. In the reply it splits a feature's text at commas into street
 * and city. A reply with no features becomes a failure with a "Nothing found" cause, while request
 * failures are passed on unchanged. propertyToString only feeds debug logging.
 */
package cz.ixroza.cycleplanner.geocoding;

import android.location.Location;
import android.support.annotation.NonNull;
import android.util.Log;

import cz.ixroza.cycleplanner.geocoding.gson.Feature;
import cz.ixroza.cycleplanner.geocoding.gson.Properties;
import cz.ixroza.cycleplanner.geocoding.gson.Result;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.utils.NetworkHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PeliasWrapper {

    public static final String TAG = PeliasWrapper.class.getSimpleName();

    /**
     * A new client for the URL from NetworkHelper.peliasUrl is built on every call, and nothing is
     * cached in this class.
     */
    public static Pelias getPelias(){
        return Pelias.getPeliasWithEndpoint(NetworkHelper.peliasUrl());
    }

    /**
     * Writes every field declared on Properties as a "name: value" line by reflection, so the log
     * shows the whole reply without per-field code. A field that cannot be read leaves its value
     * blank after the colon.
     */
    public static String propertyToString(Properties prop){
        StringBuilder sb = new StringBuilder();
        Field[] declaredFields = Properties.class.getDeclaredFields();
        for (Field declaredField : declaredFields) {
            declaredField.setAccessible(true);
            sb.append(declaredField.getName());
            sb.append(": ");
            try {
                sb.append(declaredField.get(prop));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    public static void getPlace(Location location, @NonNull Callback<Place> callback){
        // A null location fails the callback at once, and no request is made.
        if (location == null){
            callback.failure(RetrofitError.unexpectedError("",new RuntimeException("null location")));
        }
        else {
            getPlace(location.getLatitude(), location.getLongitude(), callback);
        }
    }
    /**
     * Reverse-geocodes the point into a new Place that carries only street and city. Its
     * coordinates and saved flag are not set here.
     */
    public static void getPlace(double latitude, double longitude, @NonNull final Callback<Place> callback){
        String lat = String.valueOf(latitude);
        String lon = String.valueOf(longitude);
        getPelias().reverse(lat, lon, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                // A feature list that is null or empty counts as nothing found, and only the first
                // feature is used.
                if (result.getFeatures() != null && !result.getFeatures().isEmpty()){
                    Place place = new Place();
                    Properties properties = result.getFeatures().get(0).getProperties();
                    Log.d(TAG, "Properties: "+propertyToString(properties));
                    // Text such as "Main St 5, Springfield, Region" gives street "Main St 5" and
                    // city "Springfield", and parts after the second comma are dropped. Text
                    // without a comma becomes the street and leaves the city unset. Null text is
                    // treated as "", which gives an empty street.
                    String text = properties.getText() == null ? "" : properties.getText();
                    String[] split = text.split(",");
                    place.setStreet(split[0]);
                    if (split.length >1 && split[1] != null){
                        place.setCity(split[1].trim());
                    }
                    callback.success(place, response);
                }else{
                    // The failure carries the request URL taken from the response.
                    callback.failure(RetrofitError.unexpectedError(response.getUrl(), new RuntimeException("Nothing found")));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }


    /* Fills in street and city of the given place by a new reverse geocoding call */
    public static void addNames(@NonNull final Place place, @NonNull final Callback<Place> callback){
        // Parses the reply the same way as getPlace, but writes into the caller's Place and hands
        // that same object back, so its coordinates and other fields survive. On failure the place
        // is left untouched.
        String lat = String.valueOf(place.getLatitude());
        String lon = String.valueOf(place.getLongitude());
        getPelias().reverse(lat, lon, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.getFeatures() != null && !result.getFeatures().isEmpty()){
                    Properties properties = result.getFeatures().get(0).getProperties();
                    Log.d(TAG, "Properties: "+propertyToString(properties));
                    String text = properties.getText() == null ? "" : properties.getText();
                    String[] split = text.split(",");
                    place.setStreet(split[0]);
                    if (split.length >1 && split[1] != null){
                        place.setCity(split[1].trim());
                    }
                    callback.success(place, response);
                }else{
                    callback.failure(RetrofitError.unexpectedError(response.getUrl(), new RuntimeException("Nothing found")));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }


    /**
     * Asks for up to maxPlaces suggestions near lat/lon and turns each returned feature into an
     * unsaved Place with street, city and coordinates.
     */
    public static void getSuggestedPlaces(@NonNull String input, double lat, double lon, final int maxPlaces, @NonNull final Callback<List<Place>> callback){
        String latitude = String.valueOf(lat);
        String longitude = String.valueOf(lon);
        // The limit is sent as a string query parameter and also sets the starting capacity of the
        // result list.
        String size = String.valueOf(maxPlaces);
        getPelias().suggestNearby(input, latitude, longitude, size, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                // A reply without a feature list found nothing.
                List<Feature> features = result.getFeatures() != null ? result.getFeatures() : new ArrayList<Feature>();
                Log.d(TAG, "success, features: "+features.size());
                List<Place> places = new ArrayList<>(maxPlaces);
                for (Feature feature : features) {
                    Log.d(TAG, "Properties: \n"+propertyToString(feature.getProperties()));
                    Place place = new Place();
                    place.setSaved(false);
                    // coordinates are ordered longitude, latitude
                    List<Double> coordinates = feature.getGeometry().getCoordinates();
                    Properties properties = feature.getProperties();
                    String text = properties.getText() == null ? "" : properties.getText();
                    String[] split = text.split(",");
                    // Only the city is trimmed. The street keeps any spaces it had before the
                    // first comma.
                    place.setStreet(split[0]);
                    if (split.length >1 && split[1] != null){
                        place.setCity(split[1].trim());
                    }
                    place.setLongitude(coordinates.get(0));
                    place.setLatitude(coordinates.get(1));
                    places.add(place);
                }
                // No features, including a reply without a feature list, ends as failure rather
                // than success with an empty list.
                if (!places.isEmpty()) {
                    callback.success(places, response);
                }else{
                    callback.failure(RetrofitError.unexpectedError(response.getUrl(), new RuntimeException("Nothing found")));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Logs the error kind and message, then passes the error on unchanged.
                Log.d(TAG, "SuggestFailure: \n"+error.getKind()+"\n"+error.getMessage());
                callback.failure(error);
            }
        });
    }
}
