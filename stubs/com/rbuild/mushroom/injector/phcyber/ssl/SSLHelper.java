package com.rbuild.mushroom.injector.phcyber.ssl;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for the SNI tunnel library: listens on 127.0.0.1:localPort and carries each client over
 * TLS to host:port, naming sni as the server. Like such tunnels it takes any certificate the host shows.
 */
public class SSLHelper {

    private static ServerSocket sServer;

    public static synchronized void runSSL(Context context, int localPort, final String host, final int port,
                                           final String sni) {
        stop();
        try {
            sServer = new ServerSocket(localPort, 50, InetAddress.getByName("127.0.0.1"));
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
                        tunnel(server.accept(), host, port, sni);
                    } catch (IOException e) {
                        System.out.println(e);
                    }
                }
            }
        }.start();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            close(sServer);
            sServer = null;
        }
    }

    private static void tunnel(final Socket client, final String host, final int port, final String sni) {
        new Thread() {
            @Override
            public void run() {
                try {
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, new TrustManager[]{new AnyCertificate()}, null);
                    SSLSocket remote = (SSLSocket) context.getSocketFactory()
                            .createSocket(new Socket(host, port), sni, port, true);
                    remote.startHandshake();
                    pipe(remote, client);
                    pipe(client, remote);
                } catch (Exception e) {
                    System.out.println(e);
                    close(client);
                }
            }
        }.start();
    }

    private static void pipe(final Socket from, final Socket to) {
        new Thread() {
            @Override
            public void run() {
                try {
                    from.getInputStream().transferTo(to.getOutputStream());
                } catch (IOException ignored) {
                }
                close(from);
                close(to);
            }
        }.start();
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    private static class AnyCertificate implements X509TrustManager {
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
