// Stand-in for the OpenVPN engine library (not served by a registry). The tunnel needs a device that this host
// lacks: this service reports its states through VpnStatus by opening a TCP connection to the profile's remote.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Reports connecting, then connected or not connected, through VpnStatus after a background
 * connect; stopVPN closes that socket, reports not connected and stops the service.
 */
public class OpenVPNService extends VpnService {

    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";

    private Socket socket;

    private final IBinder binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.this.stopVPN();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return START_SERVICE.equals(intent.getAction()) ? binder : super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final VpnProfile profile = ProfileManager.get(this, intent.getStringExtra(LaunchVPN.EXTRA_KEY));
        VpnStatus.updateStateString("CONNECTING", "", ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = new Socket();
                    synchronized (OpenVPNService.this) {
                        socket = s;
                    }
                    // Only a plain TCP connect to the profile's remote happens here; unlike the
                    // library's service, no OpenVPN process runs and no tun interface is set up.
                    s.connect(new InetSocketAddress(profile.mServerName, Integer.parseInt(profile.mServerPort)), 10000);
                    VpnStatus.updateStateString("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED);
                } catch (Exception e) {
                    VpnStatus.updateStateString("NOPROCESS", e.toString(), ConnectionStatus.LEVEL_NOTCONNECTED);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    synchronized boolean stopVPN() {
        if (socket == null)
            return false;
        try {
            socket.close();
        } catch (IOException e) {
            VpnStatus.logException(e);
        }
        socket = null;
        VpnStatus.updateStateString("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        stopSelf();
        return true;
    }
}
