/*
 * Runs the connection as a bound service. onStartCommand reads the host:port stored as the
 * AnyConnect server and opens a TCP socket to it on a worker thread, while stopVPN closes that
 * socket. Every state change goes to each registered VPNConnector through onUpdate, and connectors
 * read the state back with getConnectionState.
 */
package app.ralrinia.service;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;

import app.openconnect.core.VPNConnector;
import app.utils.UserDefaults;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The OpenConnect tunnel to UserDefaults.getAnyConnectServer(), held as a TCP connection where the host has no tun device. */
public class OpenVpnService extends VpnService {

    public static final int CONNECTING = 1;
    public static final int CONNECTED = 5;
    public static final int DISCONNECTED = 6;

    /**
     * Copy-on-write, so setState on the worker thread can iterate while connectors are added or
     * removed on another thread.
     */
    private final List<VPNConnector> connectors = new CopyOnWriteArrayList<>();
    private volatile int connectionState = DISCONNECTED;
    private Socket socket;

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A system bind carries SERVICE_INTERFACE and gets the VpnService binder; any other bind
        // gets the LocalBinder that connectors unwrap.
        if (SERVICE_INTERFACE.equals(intent.getAction()))
            return super.onBind(intent);
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A stored value without a colon leaves server[1] missing, and an empty value fails
        // parsing. Either exception is raised inside the thread's try, so the state ends as
        // DISCONNECTED.
        final String[] server = new UserDefaults(getApplicationContext()).getAnyConnectServer().split(":");
        setState(CONNECTING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = new Socket();
                    // The socket is published before connect, so stopVPN can close it mid-connect.
                    // The closed socket makes connect throw, which also reports DISCONNECTED.
                    synchronized (OpenVpnService.this) {
                        socket = s;
                    }
                    s.connect(new InetSocketAddress(server[0], Integer.parseInt(server[1])), 10000);
                    setState(CONNECTED);
                } catch (Exception e) {
                    setState(DISCONNECTED);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public synchronized void stopVPN() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
        setState(DISCONNECTED);
    }

    public void addConnector(VPNConnector connector) {
        connectors.add(connector);
    }

    public void removeConnector(VPNConnector connector) {
        connectors.remove(connector);
    }

    private void setState(int state) {
        connectionState = state;
        for (VPNConnector connector : connectors) {
            connector.onUpdate(this);
        }
    }
}
