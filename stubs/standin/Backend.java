package standin;

import app.alrirel.AES;
import app.alrirel.PreferenceUtils;
import app.openconnect2.PhCyber;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Stand-in for the app's backend API, on loopback at PreferenceUtils.DEFAULT_DOMAIN. It serves the
 * data it is given: the payload list (encrypted with PhCyber under the app's key), the server list
 * (AES) and the notice. The account-expiry check and the device binding always refuse.
 */
public class Backend {

    private final String mTweaks, mServers, mNotice;

    public Backend(String tweaks, String servers, String notice) {
        mTweaks = tweaks;
        mServers = servers;
        mNotice = notice;
    }

    public void start() throws IOException {
        URI domain = URI.create(PreferenceUtils.DEFAULT_DOMAIN);
        HttpServer server = HttpServer.create(new InetSocketAddress(domain.getHost(), domain.getPort()), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getRequestBody().readAllBytes();
                String body;
                try {
                    body = answer(exchange.getRequestURI().getPath().substring("/api/".length()));
                } catch (Exception e) {
                    body = e.toString();
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
    }

    private String answer(String call) throws Exception {
        switch (call) {
            case "payloads":
                return PhCyber.encrypt("YOUR_SECRET_KEY", "YOUR_SECRET_KEY", mTweaks);
            case "get_ips":
                return AES.encrypt(mServers);
            case "get_notice":
                return reply(mNotice.isEmpty() ? "false" : "true", mNotice);
            case "expire_date":
                return reply("true", "Account expired: renew to connect");
            case "set_phone_unique":
                return reply("true", "This device is not registered");
            default:
                return reply("true", "Unknown call " + call);
        }
    }

    private static String reply(String error, String msg) throws Exception {
        return new JSONObject().put("error", error).put("msg", msg).toString();
    }
}
