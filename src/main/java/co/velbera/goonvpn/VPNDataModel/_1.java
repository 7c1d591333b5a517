/*
 * Gson model that binds the JSON key "1194", which is not a legal Java name, to the string field
 * _1194 through @SerializedName.
 */
package co.velbera.goonvpn.VPNDataModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _1 {

    @SerializedName("1194")
    @Expose
    private String _1194;

    /**
     *
     * @return
     * The _1194
     */
    public String get1194() {
        return _1194;
    }

    /**
     *
     * @param _1194
     * The 1194
     */
    public void set1194(String _1194) {
        this._1194 = _1194;
    }

}
