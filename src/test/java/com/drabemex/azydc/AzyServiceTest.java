/*
 * Tests the background alarm service under Robolectric. It starts azyService against the test
 * server, runs the service's loop on a test thread and collects the notifications it posts until
 * four alarmed items have appeared, then checks one notification's text, vibration and large icon.
 * It then logs in with the server's query answer taken away, so the monitor's first shown value
 * must come from the stored values.
 */
package com.drabemex.azydc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.drabemex.azydc.service.azyService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AzyServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void alarmedItemsBecomeNotificationsAndTheMonitorStartsFromTheStoredValues() throws Exception {
        AppHost.start();
        Intent intent = new Intent(app, azyService.class).putExtra("serverIP", AppHost.address);
        ServiceController<azyService> controller = Robolectric.buildService(azyService.class, intent).create().bind();
        azyService service = controller.get();
        // the service's own loop, on a thread of the test's with a short interval
        service.lTimerValue = 100;
        new Thread(service).start();

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, Notification> shown = new HashMap<>();
        // Notifications are keyed by title, so a repeated post for the same item only replaces its
        // map entry and the later count of 4 means four distinct titles.
        AppHost.await(() -> {
            for (StatusBarNotification n : manager.getActiveNotifications()) {
                shown.put(n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString(), n.getNotification());
            }
            return shown.keySet().containsAll(List.of("[UPS电源]电池温度", "[精密空调]回风湿度", "[精密空调]风机状态", "[门禁]门状态"));
        });
        controller.destroy();
        Notification battery = shown.get("[UPS电源]电池温度");
        assertEquals("45.2", battery.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((battery.defaults & Notification.DEFAULT_VIBRATE) != 0);
        assertNotNull(battery.getLargeIcon());
        assertEquals(4, shown.size());

        // no answer to the monitor's own first question, so what shows is value.db's
        AppHost.serve("query.aspx", null);
        try {
            assertEquals("24.6", DcmsTest.text(AppHost.login("admin", "123456"), 1101));
        } finally {
            AppHost.unserve();
        }
    }
}
