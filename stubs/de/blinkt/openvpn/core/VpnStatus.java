// Stand-in for the OpenVPN engine library (not served by a registry): the last state and its listeners.
package de.blinkt.openvpn.core;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the last connection level and passes each state change to its listeners.
 */
public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long diffIn, long out, long diffOut);
    }

    public static volatile ConnectionStatus mLastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();

    public static void addStateListener(StateListener listener) {
        // Unlike the library, adding a listener does not replay the last state to it, so it hears
        // only later changes.
        stateListeners.add(listener);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static boolean isVPNActive() {
        return mLastLevel != ConnectionStatus.LEVEL_NOTCONNECTED && mLastLevel != ConnectionStatus.LEVEL_AUTH_FAILED;
    }

    public static void updateStateString(String state, String message, ConnectionStatus level) {
        mLastLevel = level;
        for (StateListener listener : stateListeners) {
            listener.updateState(state, message, 0, level);
        }
    }

    public static void logException(Exception e) {
        Log.e("VpnStatus", "", e);
    }
}
