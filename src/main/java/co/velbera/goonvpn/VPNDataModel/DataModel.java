/*
 * Gson binding for the template reply. Gson fills the data field, and getData returns it
 * unchanged, or null when the key is absent.
 */
package co.velbera.goonvpn.VPNDataModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the template reply; the JSON key "data" holds the template.
 */
public class DataModel {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }
}
