package com.google.android.gms.cast;

import android.os.Looper;
import android.view.Display;

import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastServiceTest {

    private final List<Status> errors = new ArrayList<>();
    private final CastRemoteDisplayLocalService.Callbacks callbacks = errors::add;

    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A created and started service whose callbacks collect the reported errors. */
    private CastRemoteDisplayLocalService startedService() {
        CastRemoteDisplayLocalService service = Robolectric.buildService(CastRemoteDisplayLocalService.class)
                .create().startCommand(0, 1).get();
        service.zzbq = new WeakReference<>(callbacks);
        return service;
    }

    @Test
    public void serviceNotStartedAfterCreateStopsItself() {
        CastRemoteDisplayLocalService created =
                Robolectric.buildService(CastRemoteDisplayLocalService.class).create().get();
        CastRemoteDisplayLocalService started = startedService();
        runFor(CastRemoteDisplayLocalService.START_CHECK_DELAY_MILLIS);
        assertTrue(shadowOf(created).isStoppedBySelf());
        assertFalse(shadowOf(started).isStoppedBySelf());
    }

    @Test
    public void stoppingShownDisplayClearsItWithoutError() {
        CastRemoteDisplayLocalService service = startedService();
        Display display = ShadowDisplay.getDefaultDisplay();
        CastRemoteDisplayLocalService.access$3400(service, display);
        service.stopRemoteDisplay(false);
        runFor(0);
        assertNull(service.mDisplay);
        assertTrue(errors.isEmpty());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void failedStopReportsStatus2202AndStopsService() {
        CastRemoteDisplayLocalService service = startedService();
        service.stopRemoteDisplay(true);
        runFor(0);
        assertEquals(1, errors.size());
        assertEquals(2202, errors.get(0).getStatusCode());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
