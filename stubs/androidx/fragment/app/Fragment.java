package androidx.fragment.app;

/** Stand-in for androidx's Fragment, which is not served here: the framework Fragment has every call the app makes. */
public class Fragment extends android.app.Fragment {
}
