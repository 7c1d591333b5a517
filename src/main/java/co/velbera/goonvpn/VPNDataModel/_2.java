/*
 * Gson model that binds the JSON key "53", not a legal Java name, to the string field _53 through
 * @SerializedName.
 */
package co.velbera.goonvpn.VPNDataModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _2 {

    @SerializedName("53")
    @Expose
    private String _53;

    /**
     *
     * @return
     * The _53
     */
    public String get53() {
        return _53;
    }

    /**
     *
     * @param _53
     * The 53
     */
    public void set53(String _53) {
        this._53 = _53;
    }

}
