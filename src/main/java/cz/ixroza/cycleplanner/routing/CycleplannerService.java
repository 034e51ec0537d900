/*
 * Talks to the planning backend in two blocking steps. requestPlansUrl turns an origin, waypoints,
 * destination and speed into a JSON POST and returns the Location header of the created journey,
 * or null on failure. downloadPlans fetches such a URL, or one built from a numeric response id,
 * and parses the JSON reply. It returns the plans sorted by plan id, wrapped with the response id.
 * Both attach the caller's tag to the request, use the shared NetworkHelper client and keep no
 * state between calls.
 */
package cz.ixroza.cycleplanner.routing;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import cz.ixroza.cycleplanner.api.backend.Coordinate;
import cz.ixroza.cycleplanner.api.backend.CycleplannerRequest;
import cz.ixroza.cycleplanner.api.backend.CycleplannerResponse;
import cz.ixroza.cycleplanner.api.backend.Plan;
import cz.ixroza.cycleplanner.api.backend.ResponseStatus;
import cz.ixroza.cycleplanner.api.backend.WrappedPlans;
import cz.ixroza.cycleplanner.pojos.Place;
import cz.ixroza.cycleplanner.pojos.RequestPlaces;
import cz.ixroza.cycleplanner.utils.NetworkHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Allows to request a route and download it.
 *
 * @see cz.ixroza.cycleplanner.routing.PlannerService
 * @see Plan
 */
public class CycleplannerService {

    public static final String PLANNING_TAG = "plans";

    private static final String TAG = CycleplannerService.class.getSimpleName();
    private static final String REQUEST_ENDPOINT = "/journeys";

    /**
     * Media type sent with the POSTed request body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Runs synchronously on the calling thread. It returns null if the call throws, the status is
     * not 2xx or the Location header is absent, so callers cannot tell these cases apart.
     */
    public static String requestPlansUrl(RequestPlaces places, String speedString, @NonNull String tagRequest) {
        //get data from request form
        Place fromP = places.getOrigin();
        Place toP = places.getDestination();
        // Waypoints are converted in the collection's iteration order, which becomes their order
        // in the request.
        Collection<Place> viaPs = places.getWaypoints();

        // input parameters
        Coordinate fromC = new Coordinate();
        fromC.setLat(fromP.getLatitude());
        fromC.setLon(fromP.getLongitude());
        Coordinate toC = new Coordinate();
        toC.setLat(toP.getLatitude());
        toC.setLon(toP.getLongitude());

        List<Coordinate> viaCs = new ArrayList<>();
        for (Place viaP : viaPs) {
            Coordinate viaC = new Coordinate();
            viaC.setLat(viaP.getLatitude());
            viaC.setLon(viaP.getLongitude());
            viaCs.add(viaC);
        }

        // A speed that does not parse, such as "fast" or "", falls back to 15.0, while "12.5"
        // gives 12.5.
        Double speed;
        try {
            speed = Double.valueOf(speedString);
        } catch (NumberFormatException ex) {
            speed = 15.0;
        }

        // create request
        CycleplannerRequest myRequest = new CycleplannerRequest(fromC, viaCs, toC, speed, null);

        // downloadPlans(long, String) extends this same path with a response id.
        String url = NetworkHelper.backendUrl() + "journeys";


        Gson gson = new Gson();
        String json = gson.toJson(myRequest);


        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .tag(tagRequest)
                .post(body)
                .build();

        String planId = null;
        try {
            // Only the Location header is used, so the response body is never parsed.
            Response response = NetworkHelper.getClient().newCall(request).execute();
            // Only the headers are read, so the body is closed to release the connection.
            response.body().close();
            // A non-2xx status is thrown into the catch below, so it is logged and yields null
            // just like a network error.
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

            // PlannerService parses the last path segment of this value as the numeric response
            // id.
            planId = response.header("Location");
        } catch (IOException ex) {
            Log.d(TAG, ex.toString());
        }
        return planId;
    }

    /**
     * Throws IOException on network failure or a non-2xx status. It returns null for a missing or
     * unparsable body or a status other than OK, so callers must handle both outcomes.
     */
    public static WrappedPlans downloadPlans(@NonNull String planUrl, @NonNull String tagRequest) throws IOException {
        Request getRequest = new Request.Builder()
                .url(planUrl)
                .tag(tagRequest)
                .build();
        Response response = NetworkHelper.getClient().newCall(getRequest).execute();
        if (!response.isSuccessful()) {
            Log.d(TAG, response.toString());
            throw new IOException("Unexpected code " + response);
        }

        String json = null;
        if (response.body() != null) {
            json = response.body().string();
        }


        if (json != null) {
            Gson gson = new Gson();
            CycleplannerResponse serverResponse;
            try {
                serverResponse = gson.fromJson(json,
                        CycleplannerResponse.class);
                // An empty body parses to null.
                if (serverResponse == null) return null;
                // Only an OK status yields plans; any other status is logged and falls through to
                // the final null.
                if (ResponseStatus.OK == serverResponse.getStatus()) {
                    // Sorting works on a new list, so the parsed response's list keeps its order.
                    List<Plan> orderedPlans = new ArrayList<>(serverResponse.getPlans());
                    Collections.sort(orderedPlans, new Comparator<Plan>() {
                        @Override
                        public int compare(Plan left, Plan right) {
                            // Long.signum turns the id difference into -1, 0 or 1: for ids 7 and
                            // 3, 7 - 3 = 4 gives 1, so plan 3 comes first.
                            return Long.signum(left.getPlanId() - right.getPlanId());
                        }
                    });
                    return new WrappedPlans(orderedPlans, serverResponse.getResponseId());
                }
                Log.w(TAG, serverResponse.getStatus().toString());
            } catch (JsonSyntaxException ex) {
                Log.w(TAG, "parseError " + json);
                return null;
            }

        }
        return null;
    }

    public static WrappedPlans downloadPlans(long responseId, @NonNull String tagRequest) throws IOException {
        // For example, response id 42 gives the backend URL followed by "journeys/42".
        String planUrl = NetworkHelper.backendUrl() + "journeys/" + String.valueOf(responseId);
        return downloadPlans(planUrl, tagRequest);
    }
}
