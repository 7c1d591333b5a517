/*
 * Gson binding in which each of the four fields is filled from the JSON key with the same digit.
 * The class declares no accessors.
 */
package co.velbera.goonvpn.VPNDataModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of "port_map": keys "1" to "4", each holding one port.
 */
public class PortMap {

    @SerializedName("1")
    @Expose
    private _1 _1;
    @SerializedName("2")
    @Expose
    private _2 _2;
    @SerializedName("3")
    @Expose
    private _3 _3;
    @SerializedName("4")
    @Expose
    private _4 _4;
}
