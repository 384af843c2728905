package app.alrirel;

import android.content.SharedPreferences;

import java.util.UUID;

public class VpnProfile implements Comparable<VpnProfile> {

    public final SharedPreferences mPrefs;
    private final UUID mUuid;

    public VpnProfile(SharedPreferences prefs, UUID uuid) {
        mPrefs = prefs;
        mUuid = uuid;
    }

    public UUID getUUID() {
        return mUuid;
    }

    public String getName() {
        return mPrefs.getString("sname", "");
    }

    @Override
    public int compareTo(VpnProfile other) {
        return getName().compareTo(other.getName());
    }

    @Override
    public String toString() {
        return getName();
    }
}
