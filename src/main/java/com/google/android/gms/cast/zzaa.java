/*
 * Completion listener for a Task<Void> on CastRemoteDisplayLocalService. A failed task sends one
 * message to access$3100 and, if service.zzbq holds a listener, reports Status 2202 to it. A
 * successful task sends a different message.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private final CastRemoteDisplayLocalService service;

    zzaa(CastRemoteDisplayLocalService service) {

        this.service = service;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (!task.isSuccessful()) {
            CastRemoteDisplayLocalService.access$3100(service, "Unable to stop the remote display, result unsuccessful");
            if (service.zzbq.get() != null) {
                service.zzbq.get().onRemoteDisplaySessionError(new Status(2202));
            }
        } else {
            CastRemoteDisplayLocalService.access$3100(service, "remote display stopped");
        }

        // Runs after both branches, so access$3400 gets null whatever the outcome.
        CastRemoteDisplayLocalService.access$3400(service, null);
    }
}
