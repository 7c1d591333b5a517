/*
 * Gson model for a JSON object with a template string, a last_update number and a port_map object.
 * Gson fills the private fields by their serialized names, and each getter and setter only passes
 * its value through.
 */
package co.velbera.goonvpn.VPNDataModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("template")
    @Expose
    private String template;
    /**
     * Boxed Integer, so a missing or null last_update stays null instead of 0, and unboxing it
     * while null throws.
     */
    @SerializedName("last_update")
    @Expose
    private Integer lastUpdate;
    @SerializedName("port_map")
    @Expose
    private PortMap portMap;

    /**
     *
     * @return
     * The template
     */
    public String getTemplate() {
        return template;
    }

    /**
     *
     * @param template
     * The template
     */
    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     *
     * @return
     * The lastUpdate
     */
    public Integer getLastUpdate() {
        return lastUpdate;
    }

    /**
     *
     * @param lastUpdate
     * The last_update
     */
    public void setLastUpdate(Integer lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     *
     * @return
     * The portMap
     */
    public PortMap getPortMap() {
        return portMap;
    }

    /**
     *
     * @param portMap
     * The port_map
     */
    public void setPortMap(PortMap portMap) {
        this.portMap = portMap;
    }

}
