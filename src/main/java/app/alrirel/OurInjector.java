package app.alrirel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class OurInjector {

    private static ServerSocket sServer;

    public static synchronized void startInjector(final String payload, final String host, final int port,
                                                  String localHost, int localPort) {
        stopInjector();
        try {
            sServer = new ServerSocket(localPort, 50, InetAddress.getByName(localHost));
        } catch (IOException e) {
            System.out.println(e);
            return;
        }
        final ServerSocket server = sServer;
        new Thread() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        handle(server.accept(), payload, host, port);
                    } catch (IOException e) {
                        System.out.println(e);
                    }
                }
            }
        }.start();
    }

    public static synchronized void stopInjector() {
        if (sServer != null) {
            close(sServer);
            sServer = null;
        }
    }

    private static void handle(final Socket client, final String payload, final String host, final int port) {
        new Thread() {
            @Override
            public void run() {
                Socket remote = new Socket();
                try {
                    remote.connect(new InetSocketAddress(host, port));
                    String request = payload.replace("[crlf]", "\r\n").replace("[host]", host)
                            .replace("[port]", String.valueOf(port));
                    remote.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
                    skipHeader(remote.getInputStream());
                    relay(remote.getInputStream(), client.getOutputStream(), client, remote);
                    relay(client.getInputStream(), remote.getOutputStream(), client, remote);
                } catch (IOException e) {
                    System.out.println(e);
                    close(client);
                    close(remote);
                }
            }
        }.start();
    }

    private static void skipHeader(InputStream in) throws IOException {
        int last = 0, c;
        while (last != 0x0d0a0d0a && (c = in.read()) != -1) {
            last = (last << 8) | c;
        }
    }

    private static void relay(final InputStream in, final OutputStream out, final Socket a, final Socket b) {
        new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        out.flush();
                    }
                } catch (IOException ignored) {
                } finally {
                    close(a);
                    close(b);
                }
            }
        }.start();
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
