// Stand-in for the OpenVPN engine library (not served by a registry): a profile, with the members this app uses.
package de.blinkt.openvpn;

import java.util.UUID;

public class VpnProfile {

    public String mName, mUsername, mPassword, mServerName, mServerPort;
    private final UUID mUuid = UUID.randomUUID();

    public UUID getUUID() {
        return mUuid;
    }
}
