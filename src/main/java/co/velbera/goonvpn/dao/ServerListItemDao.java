/*
 * One server entry, set only by Gson deserialization. The location list, its rows and the connect
 * path read it through the getters.
 */
package co.velbera.goonvpn.dao;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one server of a ServerListCollectionDao group.
 */
public class ServerListItemDao {

    @SerializedName("title")
    private String title;
    /**
     * The name of the flag's drawable, such as "th".
     */
    @SerializedName("image_title")
    private String imageTitle;
    @SerializedName("ip")
    private String ip;

    public String getTitle() {
        return title;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public String getIp() {
        return ip;
    }
}
