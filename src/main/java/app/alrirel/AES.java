package app.alrirel;

import app.openconnect2.PhCyber;

import java.security.GeneralSecurityException;

public class AES {

    private static final String KEY = "alrirel-api-key", IV = "alrirel-api-iv";

    public static String encrypt(String text) {
        try {
            return PhCyber.encrypt(KEY, IV, text);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String text) {
        try {
            return PhCyber.decrypt(KEY, IV, text);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }
}
