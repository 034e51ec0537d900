/*
 * Retrofit interface for the Pelias geocoder endpoints. Each method's arguments become the named
 * query parameters. The reply is parsed into a Result and handed to the Callback asynchronously,
 * since the methods return void.
 */
package cz.ixroza.cycleplanner.geocoding;

import cz.ixroza.cycleplanner.geocoding.gson.Result;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface PeliasService {

    @GET("/search")
    void getSearch(@Query("input") String input, @Query("lat") String lat, @Query("lon") String lon,  Callback<Result> callback);


    @GET("/suggest")
    void getSuggest(@Query("input") String input, @Query("lat") String lat, @Query("lon") String lon, Callback<Result> callback);

    @GET("/suggest/nearby")
    void getSuggestNearby(@Query("input") String input, @Query("lat") String lat, @Query("lon") String lon, @Query("size") String size, Callback<Result> callback);

    @GET("/doc")
    void getDoc(@Query("id") String id, Callback<Result> callback);

    @GET("/reverse")
    void getReverse(@Query("lat") String lat, @Query("lon") String lon, Callback<Result> callback);
}
