package net.openvpn.openvpn.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the native stunnel launcher: writeConfig writes the tunnel's config; start launches
 * nothing, as SSLHelper carries the tunnel on the port the config names.
 */
public class Utility {

    public static final File CONFIG = new File(System.getProperty("java.io.tmpdir"), "stunnel.conf");

    public static void writeConfig(String content) {
        try (FileWriter writer = new FileWriter(CONFIG)) {
            writer.write(content);
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    public static void start() {
    }
}
