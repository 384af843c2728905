package app.alrirel.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;

public abstract class VPNConnector {

    public OpenVpnService service;
    private final Context mContext;
    private long mLastRx, mLastTx, mLastTime = SystemClock.elapsedRealtime(), mDown, mUp;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((OpenVpnService.LocalBinder) binder).getService();
            mLastRx = service.rxBytes;
            mLastTx = service.txBytes;
            service.addConnector(VPNConnector.this);
            update();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public VPNConnector(Context context, boolean activityConnector) {
        mContext = context;
        context.bindService(new Intent(context, OpenVpnService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    void update() {
        long now = SystemClock.elapsedRealtime();
        long millis = Math.max(now - mLastTime, 1);
        mDown = (service.rxBytes - mLastRx) * 1000 / millis / 1024;
        mUp = (service.txBytes - mLastTx) * 1000 / millis / 1024;
        mLastRx = service.rxBytes;
        mLastTx = service.txBytes;
        mLastTime = now;
        onUpdate(service);
    }

    public String getDownByteCountSummary() {
        return "\u2193" + mDown + " kb/s";
    }

    public String getUpByteCountSummary() {
        return "\u2191" + mUp + " kb/s";
    }

    public void unbind() {
        if (service != null) {
            service.removeConnector(this);
        }
        mContext.unbindService(mConnection);
    }

    public abstract void onUpdate(OpenVpnService service);
}
