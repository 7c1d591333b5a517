/*
 * Login reply parsed by Gson. LandingActivity stores getAccessToken's value, and a non-empty
 * stored value marks the user as signed in.
 */
package co.velbera.goonvpn.dao;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the login reply, which carries the access token.
 */
public class UserCollection {

    @SerializedName("access_token")
    private String accessToken;

    /**
     * @return The token that getProfile sends as access-token
     */
    public String getAccessToken() {
        return accessToken;
    }
}
