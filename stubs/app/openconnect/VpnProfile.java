// Stand-in for the OpenConnect library (not served by a registry): a profile, with the members this app uses.
package app.openconnect;

import java.util.UUID;

public class VpnProfile {

    public final String mServerName;
    private final UUID mUuid = UUID.randomUUID();

    public VpnProfile(String serverName) {
        mServerName = serverName;
    }

    public UUID getUUID() {
        return mUuid;
    }
}
