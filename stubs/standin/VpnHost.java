package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the VPN host, on loopback. Port 4444 takes the login and tunnel, plain or TLS (told
 * apart by the first byte; the certificate is the self-signed one in host.p12); port 8080 is the
 * HTTP-injection entry: it reads the injected request to the blank line, answers 200, then serves
 * the same login and tunnel. Login is "LOGIN user password", answered "OK" or "FAIL"; each line
 * after it is echoed as the keepalive.
 */
public class VpnHost {

    public volatile String lastSni, lastRequest;
    private final Map<String, String> mAccounts;
    private SSLContext mTls;

    public VpnHost(Map<String, String> accounts) {
        mAccounts = accounts;
    }

    public void start() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/standin/host.p12")) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(store, password);
        mTls = SSLContext.getInstance("TLS", "SunJSSE");
        mTls.init(keys.getKeyManagers(), null, null);
        mTls.createSSLEngine();
        listen(4444, false);
        listen(8080, true);
    }

    private void listen(int port, final boolean http) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        serve(server.accept(), http);
                    } catch (IOException e) {
                        System.out.println(e);
                    }
                }
            }
        }.start();
    }

    private void serve(final Socket socket, final boolean http) {
        new Thread() {
            @Override
            public void run() {
                try (Socket s = socket) {
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    int first = in.read();
                    ByteArrayInputStream consumed = new ByteArrayInputStream(new byte[]{(byte) first});
                    if (!http && first == 0x16) {
                        SSLSocket tls = (SSLSocket) mTls.getSocketFactory().createSocket(s, consumed, true);
                        tls.setUseClientMode(false);
                        tls.startHandshake();
                        lastSni = ((ExtendedSSLSession) tls.getSession()).getRequestedServerNames().toString();
                        in = tls.getInputStream();
                        out = tls.getOutputStream();
                    } else {
                        in = new SequenceInputStream(consumed, in);
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    if (http) {
                        StringBuilder request = new StringBuilder();
                        for (String line; (line = reader.readLine()) != null && !line.isEmpty(); ) {
                            request.append(line).append('\n');
                        }
                        lastRequest = request.toString();
                        write(out, "HTTP/1.1 200 Connection established\r\n\r\n");
                    }
                    session(reader, out);
                } catch (IOException e) {
                    System.out.println(e);
                }
            }
        }.start();
    }

    private void session(BufferedReader reader, OutputStream out) throws IOException {
        String[] login = String.valueOf(reader.readLine()).split(" ", 3);
        if (login.length < 3 || !login[0].equals("LOGIN") || !login[2].equals(mAccounts.get(login[1]))) {
            write(out, "FAIL\n");
            return;
        }
        write(out, "OK\n");
        for (String line; (line = reader.readLine()) != null; ) {
            write(out, line + "\n");
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
