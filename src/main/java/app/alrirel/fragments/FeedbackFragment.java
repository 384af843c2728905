package app.alrirel.fragments;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

public class FeedbackFragment extends Fragment {

    public static void recordProfileAdd(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt("profiles_added", prefs.getInt("profiles_added", 0) + 1).apply();
    }
}
