/*
 * Profile reply parsed by Gson. getUserProfile returns null when the reply has no data object.
 */
package co.velbera.goonvpn.dao;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the profile reply; the JSON key "data" holds the user's profile.
 */
public class UserProfileCollection {

    @SerializedName("data")
    private UserProfileDao userProfile;

    public UserProfileDao getUserProfile() {
        return userProfile;
    }
}
