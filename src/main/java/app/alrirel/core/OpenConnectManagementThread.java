package app.alrirel.core;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.alrirel.VpnProfile;
import app.alrirel.fragments.VPNProfileList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class OpenConnectManagementThread extends Thread {

    public static volatile boolean isAuthFailed = false;

    private final OpenVpnService mService;
    private final VpnProfile mProfile;
    private final SharedPreferences mPrefs;
    private volatile Socket mSocket;
    private volatile boolean mStopped;

    public OpenConnectManagementThread(OpenVpnService service, VpnProfile profile) {
        mService = service;
        mProfile = profile;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(service);
    }

    private Socket open() throws IOException {
        if (mPrefs.getBoolean("isInject", false)) {
            return new Socket("127.0.0.1", VPNProfileList.lport);
        }
        if (mPrefs.getBoolean("isSSL", false)) {
            return new Socket("127.0.0.1", VPNProfileList.slport);
        }
        return new Socket(mProfile.mPrefs.getString("server_address", ""),
                Integer.parseInt(mProfile.mPrefs.getString("server_port", "4444")));
    }

    @Override
    public void run() {
        try (Socket socket = open()) {
            mSocket = socket;
            if (mStopped) {
                return;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            mService.setConnectionState(this, OpenVpnService.STATE_AUTHENTICATING);
            send(out, "LOGIN " + mPrefs.getString("username", "") + " " + mPrefs.getString("password", ""));
            if (!"OK".equals(receive(in))) {
                isAuthFailed = true;
                return;
            }
            mService.setConnectionState(this, OpenVpnService.STATE_CONNECTED);
            while (!mStopped) {
                send(out, "PING");
                if (receive(in) == null) {
                    break;
                }
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException e) {
            System.out.println(e);
        } finally {
            mService.setConnectionState(this, OpenVpnService.STATE_IDLE);
        }
    }

    private void send(OutputStream out, String line) throws IOException {
        byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
        out.write(bytes);
        out.flush();
        mService.txBytes += bytes.length;
    }

    private String receive(BufferedReader in) throws IOException {
        String line = in.readLine();
        if (line != null) {
            mService.rxBytes += line.length() + 1;
        }
        return line;
    }

    public void stopThread() {
        mStopped = true;
        interrupt();
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            System.out.println(e);
        }
    }
}
