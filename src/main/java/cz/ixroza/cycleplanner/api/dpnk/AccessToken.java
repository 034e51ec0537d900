/*
 * Deserialized OAuth2 token reply. The snake-case fields match the JSON keys and are exposed
 * through camel-case getters. expires_in is a relative count, and the class does not store when
 * the token arrived.
 */
package cz.ixroza.cycleplanner.api.dpnk;

/**
 * OAuth2 token reply of the DPNK server; expires_in in seconds.
 */
public class AccessToken {

    private String access_token;
    private String token_type;
    private long expires_in;
    private String refresh_token;
    private String scope;

    public String getAccessToken() {
        return access_token;
    }

    public String getTokenType() {
        return token_type;
    }

    public long getExpiresIn() {
        return expires_in;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public String getScope() {
        return scope;
    }
}
