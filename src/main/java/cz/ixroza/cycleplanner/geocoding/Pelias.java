/*
 * Geocoder client shared through getPeliasWithEndpoint. The method returns one cached instance and
 * replaces it when a different endpoint is asked for. A reference held from before keeps working
 * against its old endpoint. reverse and suggestNearby send asynchronous Retrofit requests and
 * report through the callback they are given.
 */
package cz.ixroza.cycleplanner.geocoding;

import cz.ixroza.cycleplanner.geocoding.gson.Result;
import cz.ixroza.cycleplanner.utils.NetworkHelper;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * Pelias geocoder client; one instance is kept and rebuilt when the endpoint changes.
 */
public class Pelias {

    private static Pelias instance;

    private final String endpoint;
    private final PeliasService service;

    private Pelias(String endpoint) {
        this.endpoint = endpoint;
        // Builds the Retrofit service on the OkHttp client from NetworkHelper, so these requests
        // use that client's settings.
        service = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setClient(new OkClient(NetworkHelper.getClient()))
                .build()
                .create(PeliasService.class);
    }

    public static synchronized Pelias getPeliasWithEndpoint(String endpoint) {
        // Endpoints are compared as strings. Switching back and forth rebuilds the client each
        // time, and only the newest instance is kept.
        if (instance == null || !instance.endpoint.equals(endpoint)) {
            instance = new Pelias(endpoint);
        }
        return instance;
    }

    /**
     * Coordinates are passed as strings, which is what the service interface takes.
     */
    public void reverse(String lat, String lon, Callback<Result> callback) {
        service.getReverse(lat, lon, callback);
    }

    public void suggestNearby(String input, String lat, String lon, String size, Callback<Result> callback) {
        service.getSuggestNearby(input, lat, lon, size, callback);
    }
}
