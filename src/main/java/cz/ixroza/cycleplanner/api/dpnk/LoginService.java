/*
 * Declares Retrofit calls for the OAuth2 token endpoint and for the GPX trip upload. Each call
 * returns nothing and reports its outcome through its Callback.
 */
package cz.ixroza.cycleplanner.api.dpnk;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface LoginService {

    String TO_WORK = "trip_to";

    String FROM_WORK = "trip_from";

    String AUTH_GRANT_REFRESH = "refresh_token";

    String AUTH_GRANT_PASSWORD = "password";

    String AUTH_SCOPE = "read";

    String CLIENT_ID = "YOUR_CLIENT_ID";

    String CLIENT_SECRET =
            "YOUR_CLIENT_SECRET";

    /**
     * Password grant: sends the grant type, the credentials and the scope as form fields, for
     * example AUTH_GRANT_PASSWORD and AUTH_SCOPE.
     */
    @POST("/oauth2/token/")
    @FormUrlEncoded
    void getAccessToken(@Field("grant_type") String grantType, @Field("username") String username,
                        @Field("password") String password, @Field("scope") String scope, Callback<AccessToken> cb);

    /**
     * Same endpoint as getAccessToken, but exchanges a refresh token, with AUTH_GRANT_REFRESH as
     * the grant type.
     */
    @POST("/oauth2/token/")
    @FormUrlEncoded
    void getRefreshedToken(@Field("grant_type") String grantType,
                           @Field("refresh_token") String refreshToken, Callback<AccessToken> cb);

    /**
     * Sends the file, the trip date and the direction as separate multipart parts.
     */
    @Multipart
    @POST("/rest/gpx/")
    void uploadGpxFile(@Part("file") TypedFile file, @Part("trip_date") TypedString date,
                       @Part("direction") TypedString direction, Callback<SavedResponse> cb);

}
