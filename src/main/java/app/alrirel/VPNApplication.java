package app.alrirel;

import android.app.Application;

import app.alrirel.core.ProfileManager;

public class VPNApplication extends Application {

    public static String PAYLOAD_Link = PreferenceUtils.DEFAULT_DOMAIN + "api/payloads";

    @Override
    public void onCreate() {
        super.onCreate();
        ProfileManager.init(this);
    }
}
