package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the OpenVPN engine's service: bindable, and its own management, whose stopVPN
 * ends the (stand-in) connection.
 */
public class OpenVPNService extends Service {

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public OpenVPNService getManagement() {
        return this;
    }

    public boolean stopVPN(boolean replaceConnection) {
        // Ignores replaceConnection and always returns true, reporting NOPROCESS at once.
        VpnStatus.updateStateString("NOPROCESS", "No process running", VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        return true;
    }
}
