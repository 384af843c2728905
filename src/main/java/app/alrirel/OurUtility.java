package app.alrirel;

import com.rbuild.mushroom.injector.phcyber.ssl.SSLHelper;

public class OurUtility {

    public static void stop() {
        SSLHelper.stop();
    }
}
