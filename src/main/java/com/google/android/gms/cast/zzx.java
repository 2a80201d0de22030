/*
 * Runnable that hands the given service and the stopSelf flag captured at construction to
 * access$3200 once run.
 */
package com.google.android.gms.cast;

final class zzx implements Runnable {
    private final CastRemoteDisplayLocalService service;
    private final boolean stopSelf;

    zzx(CastRemoteDisplayLocalService service, boolean stopSelf) {
        this.service = service;
        this.stopSelf = stopSelf;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$3200(service, stopSelf);
    }
}
