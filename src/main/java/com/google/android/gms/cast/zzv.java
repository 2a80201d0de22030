package com.google.android.gms.cast;

/**
 * Delayed check after onCreate: if zzcb is still false when this runs, the service stops itself.
 */
final class zzv implements Runnable {
    private final CastRemoteDisplayLocalService zzcg;

    zzv(CastRemoteDisplayLocalService service) {
        this.zzcg = service;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService service = this.zzcg;
        boolean started = service.zzcb;
        // 59 is only the initial capacity; the builder still grows for longer text.
        CastRemoteDisplayLocalService.access$3100(service, new StringBuilder(59).append("onCreate after delay. The local service been started: ").append(started).toString());
        if (!this.zzcg.zzcb) {
            CastRemoteDisplayLocalService.access$3500(this.zzcg, "The local service has not been been started, stopping it");
            this.zzcg.stopSelf();
        }

    }
}
