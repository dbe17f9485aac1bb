// Stand-in for the OpenConnect library (not served by a registry): keeps the profiles for this process.
package app.openconnect.core;

import app.openconnect.VpnProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProfileManager {

    private static final List<VpnProfile> profiles = new ArrayList<>();

    public static Collection<VpnProfile> getProfiles() {
        return profiles;
    }

    public static VpnProfile create(String hostname) {
        VpnProfile profile = new VpnProfile(hostname);
        profiles.add(profile);
        return profile;
    }
}
