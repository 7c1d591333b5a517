/*
 * Profile fields filled by Gson and read only through the getters. endTime is a boxed Long, so an
 * absent end_time leaves it null and unboxing it would throw. A missing status reads as 0, which
 * falls outside the three verified codes.
 */
package co.velbera.goonvpn.dao;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one user's profile.
 */
public class UserProfileDao {

    @SerializedName("username")
    private String username;
    @SerializedName("email")
    private String email;
    /**
     * Unix time in seconds at which the account expires.
     */
    @SerializedName("end_time")
    private Long endTime;
    @SerializedName("expire_date")
    private String expireDate;
    /**
     * 10 not verified, 11 email verified, 12 mobile verified; any other value is deactivated.
     */
    @SerializedName("status")
    private int status;

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public Long getEndTime() {
        return endTime;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public int getStatus() {
        return status;
    }
}
