package co.velbera.goonvpn.dao;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for one group of servers: their country and the servers in it.
 */
public class ServerListCollectionDao {

    @SerializedName("country")
    private String country;
    /**
     * Stays null if the JSON has no "data" key.
     */
    @SerializedName("data")
    private List<ServerListItemDao> data;

    /**
     * @return To get the Server List Collection Country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @param country To set the Server List Item Country
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @return To get the Server List Collection Data
     */
    public List<ServerListItemDao> getData() {
        return data;
    }

    /**
     * @param data set the Server List Item Data
     */
    public void setData(List<ServerListItemDao> data) {
        this.data = data;
    }

}
