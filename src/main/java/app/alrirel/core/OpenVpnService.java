package app.alrirel.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.DateUtils;

import app.alrirel.VpnProfile;
import app.alrirel.api.GrantPermissionsActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OpenVpnService extends VpnService {

    public static final int STATE_CONNECTING = 1, STATE_AUTHENTICATING = 3, STATE_CONNECTED = 5, STATE_IDLE = 6;

    public Date startTime = new Date();
    public volatile long rxBytes, txBytes;
    private int mState = STATE_IDLE;
    private String mReconnectName;
    private OpenConnectManagementThread mThread;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<VPNConnector> mConnectors = new ArrayList<VPNConnector>();
    private final IBinder mBinder = new LocalBinder();
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mState == STATE_CONNECTED) {
                notifyConnectors();
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return SERVICE_INTERFACE.equals(intent.getAction()) ? super.onBind(intent) : mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = ProfileManager.getProfileByUUID(intent.getStringExtra(GrantPermissionsActivity.EXTRA_UUID));
        if (profile != null) {
            if (mThread != null) {
                mThread.stopThread();
            }
            mReconnectName = profile.getName();
            mThread = new OpenConnectManagementThread(this, profile);
            applyState(STATE_CONNECTING);
            mThread.start();
        }
        return START_NOT_STICKY;
    }

    void setConnectionState(final OpenConnectManagementThread from, final int state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (from == mThread) {
                    if (state == STATE_IDLE) {
                        mThread = null;
                    }
                    applyState(state);
                }
            }
        });
    }

    private void applyState(int state) {
        mState = state;
        mHandler.removeCallbacks(mTick);
        if (state == STATE_CONNECTED) {
            startTime = new Date();
            mHandler.postDelayed(mTick, 1000);
        }
        notifyConnectors();
    }

    private void notifyConnectors() {
        for (VPNConnector connector : new ArrayList<VPNConnector>(mConnectors)) {
            connector.update();
        }
    }

    void addConnector(VPNConnector connector) {
        mConnectors.add(connector);
    }

    void removeConnector(VPNConnector connector) {
        mConnectors.remove(connector);
    }

    public void stopVPN() {
        if (mThread != null) {
            mThread.stopThread();
            mThread = null;
        }
        applyState(STATE_IDLE);
    }

    public int getConnectionState() {
        return mState;
    }

    public String getConnectionStateName() {
        switch (mState) {
            case STATE_CONNECTING:
                return "Connecting";
            case STATE_AUTHENTICATING:
                return "Authenticating";
            case STATE_CONNECTED:
                return "Connected";
            default:
                return "Disconnected";
        }
    }

    public String getReconnectName() {
        return mReconnectName;
    }

    public static String formatElapsedTime(long start) {
        return DateUtils.formatElapsedTime((System.currentTimeMillis() - start) / 1000);
    }
}
