package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the OpenVPN engine's entry point (the engine is not served, and needs a tunnel
 * device and a VPN server). It makes no tunnel: it reads the config's remote line and reports
 * the config being generated, then the connection, through VpnStatus.
 */
public class OpenVpnApi {

    private static final Pattern REMOTE = Pattern.compile("^\\s*remote\\s+(.+?)\\s*$", Pattern.MULTILINE);

    public static void startVpn(Context context, String inlineConfig, String userName, String pw)
            throws RemoteException {
        Matcher remote = REMOTE.matcher(inlineConfig);
        if (!remote.find()) {
            throw new RemoteException("The config names no remote server");
        }
        VpnStatus.updateStateString("VPN_GENERATE_CONFIG", "Generating the config",
                VpnStatus.ConnectionStatus.LEVEL_CONNECTING);
        // The password and context are never used, and the connection is reported as made at once.
        VpnStatus.updateStateString("CONNECTED", "Connected to " + remote.group(1) + " as " + userName,
                VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
    }
}
