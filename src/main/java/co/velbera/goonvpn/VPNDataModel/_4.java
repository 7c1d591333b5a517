/*
 * Gson model that binds the JSON key "80", not a legal Java name, to the string field _80 through
 * @SerializedName.
 */
package co.velbera.goonvpn.VPNDataModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _4 {

    @SerializedName("80")
    @Expose
    private String _80;

    /**
     *
     * @return
     * The _80
     */
    public String get80() {
        return _80;
    }

    /**
     *
     * @param _80
     * The 80
     */
    public void set80(String _80) {
        this._80 = _80;
    }

}
