// Stand-in for the OpenConnect library (not served by a registry): binds the app's OpenVpnService and calls
// onUpdate on each change of its state until unbind().
package app.openconnect.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.ralrinia.service.OpenVpnService;

public abstract class VPNConnector {

    public OpenVpnService service;
    private final Context context;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof OpenVpnService.LocalBinder) {
                service = ((OpenVpnService.LocalBinder) binder).getService();
                service.addConnector(VPNConnector.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public VPNConnector(Context context, boolean isActivity) {
        this.context = context;
        context.bindService(new Intent(context, OpenVpnService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public abstract void onUpdate(OpenVpnService service);

    // The stand-in shows no progress dialog, so there is none to stop
    public void stopActiveDialog() {
    }

    public void unbind() {
        if (service != null)
            service.removeConnector(this);
        context.unbindService(connection);
        service = null;
    }
}
