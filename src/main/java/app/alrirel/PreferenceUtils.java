package app.alrirel;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class PreferenceUtils {

    public static final String DEFAULT_DOMAIN = "http://127.0.0.1:8990/";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void set(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getPayload(Context context) {
        return get(context, "payload_list");
    }

    public static void setPayload(Context context, String value) {
        set(context, "payload_list", value);
    }

    public static String getPayloadName(Context context) {
        return get(context, "payload_name");
    }

    public static void setPayloadName(Context context, String value) {
        set(context, "payload_name", value);
    }

    public static String getCreatedPayload(Context context) {
        return get(context, "created_payload");
    }

    public static void setCreatedPayload(Context context, String value) {
        set(context, "created_payload", value);
    }

    public static String getPayloadMethodCategory(Context context) {
        return get(context, "payload_category");
    }

    public static void setPayloadMethodCategory(Context context, String value) {
        set(context, "payload_category", value);
    }

    public static String getExpiryDate(Context context) {
        return get(context, "expiry_date");
    }

    public static void setExpire(Context context, String value) {
        set(context, "expiry_date", value);
    }

    public static void setCredentials(Context context, String value) {
        set(context, "servers", value);
    }

    public static String getDomain(Context context) {
        String domain = get(context, "domain");
        return domain.equals("") ? AES.encrypt(DEFAULT_DOMAIN) : domain;
    }
}
