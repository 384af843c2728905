package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for androidx's PreferenceManager, which is not served here: the same default preferences file. */
public class PreferenceManager {
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
