package com.google.android.gms.cast;

/**
 * Captures the service and flag so access$3200 can be invoked with them whenever this Runnable
 * runs.
 */
final class zzx implements Runnable {
    private final CastRemoteDisplayLocalService zzcg;
    private final boolean zzcm;

    zzx(CastRemoteDisplayLocalService service, boolean flag) {
        this.zzcg = service;
        this.zzcm = flag;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$3200(zzcg, zzcm);
    }
}
