package app.alrirel;

import android.app.Activity;
import android.os.Bundle;

import app.alrirel.fragments.VPNProfileList;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new VPNProfileList()).commit();
        }
    }
}
