/*
 * Sign-in request body: Gson writes the two constructor values under the keys username and
 * password.
 */
package co.velbera.goonvpn.dao;

import com.google.gson.annotations.SerializedName;

/**
 * Gson body of the login request.
 */
public class RequestLogin {

    @SerializedName("username")
    private String username;
    @SerializedName("password")
    private String password;

    public RequestLogin(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
