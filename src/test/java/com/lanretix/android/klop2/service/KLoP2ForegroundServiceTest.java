/*
 * Checks that the user's agreement, given after KLoP2Manager.init with true, starts
 * KLoP2ForegroundService, and that the started service posts an ongoing notification on
 * "KLOP_CHANNEL" with the Japanese text. setUp clears KLoP2Manager's static module lists and the
 * service's static cached notification, so no state from an earlier test carries over. It also
 * grants the foreground-service and fine-location permissions.
 */
package com.lanretix.android.klop2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import app.norvalix.KLoP2Manager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The module host keeps the agreed user's process in a foreground service with its notification. */
@RunWith(RobolectricTestRunner.class)
public class KLoP2ForegroundServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        KLoP2Manager.modules.clear();
        KLoP2Manager.moduleClassNames.clear();
        // A static field: clearing it makes the service build its notification again in this test
        // instead of reusing an earlier one.
        KLoP2ForegroundService.cachedNotification = null;
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.FOREGROUND_SERVICE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void agreementStartsTheForegroundServiceWithItsNotification() {
        KLoP2Manager.init(app, true, null);
        KLoP2Manager.setUserAgreement(true);

        // Robolectric records startService calls without running the service, so the test reads
        // the recorded intent and builds the service from it.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(KLoP2ForegroundService.class.getName(), started.getComponent().getClassName());

        // create, then onStartCommand with flags 0 and start id 1; the foreground notification is
        // read afterwards, once the start command has run.
        ServiceController<KLoP2ForegroundService> service =
                Robolectric.buildService(KLoP2ForegroundService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("KLOP_CHANNEL", notification.getChannelId());
        // FLAG_ONGOING_EVENT must be set, so the user cannot swipe the notification away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("快適な通信をお届けします！", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
