/*
 * Gson model that binds the JSON key "443", which is not a legal Java name, to the string field
 * _443 through @SerializedName.
 */
package co.velbera.goonvpn.VPNDataModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _3 {

    @SerializedName("443")
    @Expose
    private String _443;

    /**
     *
     * @return
     * The _443
     */
    public String get443() {
        return _443;
    }

    /**
     *
     * @param _443
     * The 443
     */
    public void set443(String _443) {
        this._443 = _443;
    }

}
