/*
 * Runnable that reports the service's zzcb flag through access$3100 and, when that flag is false,
 * passes a message to access$3500 and stops the service with stopSelf.
 */
package com.google.android.gms.cast;

final class zzv implements Runnable {
    private final CastRemoteDisplayLocalService service;

    zzv(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$3100(service, "onCreate after delay. The local service been started: " + service.zzcb);
        if (!service.zzcb) {
            CastRemoteDisplayLocalService.access$3500(service, "The local service has not been been started, stopping it");
            service.stopSelf();
        }

    }
}
