package app.alrirel.core;

import android.content.Context;
import android.content.SharedPreferences;

import app.alrirel.VpnProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ProfileManager {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences index() {
        return sContext.getSharedPreferences("profiles", Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs(String uuid) {
        return sContext.getSharedPreferences("profile_" + uuid, Context.MODE_PRIVATE);
    }

    private static Set<String> uuids() {
        return new HashSet<String>(index().getStringSet("uuids", new HashSet<String>()));
    }

    public static List<VpnProfile> getProfiles() {
        List<VpnProfile> list = new ArrayList<VpnProfile>();
        for (String uuid : uuids()) {
            list.add(new VpnProfile(prefs(uuid), UUID.fromString(uuid)));
        }
        return list;
    }

    public static VpnProfile getProfileByUUID(String uuid) {
        return uuids().contains(uuid) ? new VpnProfile(prefs(uuid), UUID.fromString(uuid)) : null;
    }

    public static VpnProfile create(String name, String port) {
        String uuid = UUID.randomUUID().toString();
        prefs(uuid).edit().putString("sname", name).putString("server_address", name)
                .putString("server_port", port).commit();
        Set<String> all = uuids();
        all.add(uuid);
        index().edit().putStringSet("uuids", all).commit();
        return getProfileByUUID(uuid);
    }

    public static void delete(String uuid) {
        prefs(uuid).edit().clear().commit();
        Set<String> all = uuids();
        all.remove(uuid);
        index().edit().putStringSet("uuids", all).commit();
    }
}
