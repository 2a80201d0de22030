/*
 * Stand-in for the Cast SDK's CastRemoteDisplayLocalService, which no served package provides here
 * (and javac cannot call a compiled class's synthetic access$ methods). It reaches no cast device:
 * the remote display is whatever Display access$3400 was handed. It creates and runs the project's
 * zzv (start check after onCreate), zzx (posted stop) and zzaa (stop completion) itself.
 */
package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.ref.WeakReference;

public class CastRemoteDisplayLocalService extends Service {

    private static final String TAG = "CastRemoteDisplayLocalService";

    /** How long after onCreate zzv checks that the service was started. */
    static final long START_CHECK_DELAY_MILLIS = 100;

    public interface Callbacks {
        void onRemoteDisplaySessionError(Status status);
    }

    WeakReference<Callbacks> zzbq = new WeakReference<>(null);

    /** Set once the service is started. */
    boolean zzcb;

    Display mDisplay;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler.postDelayed(new zzv(this), START_CHECK_DELAY_MILLIS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        zzcb = true;
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Stops the remote display on the main thread, and the service too when stopSelf is set. */
    public void stopRemoteDisplay(boolean stopSelf) {
        mHandler.post(new zzx(this, stopSelf));
    }

    static void access$3100(CastRemoteDisplayLocalService service, String message) {
        Log.d(TAG, message);
    }

    static void access$3500(CastRemoteDisplayLocalService service, String message) {
        Log.e(TAG, message);
    }

    /** Stopping fails when no display is shown; zzaa handles the outcome. */
    static void access$3200(CastRemoteDisplayLocalService service, boolean stopSelf) {
        Task<Void> stopTask = service.mDisplay != null
                ? Tasks.<Void>forResult(null)
                : Tasks.<Void>forException(new IllegalStateException("No remote display"));
        stopTask.addOnCompleteListener(new zzaa(service));
        if (stopSelf) {
            service.stopSelf();
        }
    }

    static void access$3400(CastRemoteDisplayLocalService service, Display display) {
        service.mDisplay = display;
    }
}
