/*
 * End-to-end connection tests. Each builds a Host on an account whose one server points at a
 * loopback ServerSocket, flips row 0, runs the activity and service that the flip started, and
 * waits for the status text and the switch to settle. OpenVPN rows go through LaunchVPN and
 * OpenVPNService; OpenConnect rows go through GrantPermissionsActivity and OpenVpnService.
 */
package app.ralrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;

import app.ralrinia.activity.GrantPermissionsActivity;

import de.blinkt.openvpn.LaunchVPN;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /**
     * Port 0 picks a free port. The ServerSocket constructor throws IOException, which a field
     * initializer may only do when every constructor declares it, so the constructor below exists
     * just for its throws clause.
     */
    private final ServerSocket remote = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    private final String address = "127.0.0.1:" + remote.getLocalPort();
    private Host host;

    public ConnectTest() throws Exception {
    }

    @After
    public void close() throws Exception {
        host.close();
        remote.close();
    }

    private void openVpn(String config) throws Exception {
        host = new Host(Host.account(Host.server("ovpn", address, 1, 2, 1)
                .put("config", Base64.encodeToString(config.getBytes("UTF-8"), Base64.DEFAULT))));
        host.flip(0);
        host.runStarted(LaunchVPN.class);
        host.runStartedService(host.openVpn);
    }

    private void openConnect(JSONObject server) throws Exception {
        host = new Host(Host.account(server));
        host.flip(0);
        // the user accepts the VPN permission dialog
        GrantPermissionsActivity grant = host.runStarted(GrantPermissionsActivity.class);
        shadowOf(grant).receiveResult(shadowOf(grant).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        host.runStartedService(host.openConnect);
        host.awaitStatus("Connected");
        assertTrue(host.row(0).isChecked());
    }

    private void switchOff() throws Exception {
        host.flip(0);
        host.awaitStatus("Disconnected");
        assertFalse(host.row(0).isChecked());
    }

    @Test
    public void openVpnConnectsToTheConfigsRemoteAndSwitchesOff() throws Exception {
        openVpn("client\n# a comment\nremote remoteIP\nremote other 1\n");
        host.awaitStatus("Connected");
        assertTrue(host.row(0).isChecked());
        switchOff();
    }

    @Test
    public void openVpnEndsDisconnectedWhenNothingListens() throws Exception {
        // With the listener closed first, the connect attempt is refused, so the status must go
        // from Connecting to Disconnected.
        remote.close();
        openVpn("remote remoteIP\n");
        // Read at once after the service starts, before any waiting, to catch the intermediate
        // state.
        assertEquals("Connecting", host.status());
        host.awaitStatus("Disconnected");
        assertFalse(host.row(0).isChecked());
    }

    @Test
    public void anOpenVpnConfigWithoutRemoteLaunchesNothing() throws Exception {
        // An empty config has no remote line, so the flip must start no activity at all.
        host = new Host(Host.account(Host.server("ovpn", address, 1, 2, 1).put("config", "")));
        host.flip(0);
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void openConnectConnectsToTheServerAndSwitchesOff() throws Exception {
        openConnect(Host.server("plain", address, 2, 2, 1));
        switchOff();
    }

    @Test
    public void sslServersGoThroughTheForwarderWithTheStoredSni() throws Exception {
        final BlockingQueue<String> hellos = new LinkedBlockingQueue<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // the TLS ClientHello carries the SNI in the clear
                try (Socket socket = remote.accept()) {
                    byte[] hello = new byte[4096];
                    int length = socket.getInputStream().read(hello);
                    // Records the first byte and whether the name appears. 22 is the TLS handshake
                    // record type, so "22 true" means a ClientHello carrying that SNI arrived.
                    hellos.add(hello[0] + " " + new String(hello, 0, length, "ISO-8859-1").contains("www.example.com"));
                } catch (Exception e) {
                    hellos.add(e.toString());
                }
            }
        }).start();
        // The row's own ip is port 1 on loopback, while ssl_ip is the test's listener. A hello
        // arriving at the listener shows the traffic went to ssl_ip.
        openConnect(Host.server("ssl", "127.0.0.1:1", 2, 0, 2).put("ssl_ip", address));
        // The timeout keeps a missing hello from hanging the test; poll then returns null and the
        // assertion fails.
        assertEquals("22 true", hellos.poll(10, TimeUnit.SECONDS));
        switchOff();
    }
}
