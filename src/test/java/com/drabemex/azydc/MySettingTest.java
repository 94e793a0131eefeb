/*
 * Drives the settings screen end to end under Robolectric: it logs in, opens settings from the
 * menu, picks a 5-minute timer, turns vibration off and saves. It then checks three places: the
 * stored preferences, the service Dcms started, and a newly built settings screen.
 */
package com.drabemex.azydc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.drabemex.azydc.service.azyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySettingTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAreSavedShownAgainAndReachTheRunningService() throws Exception {
        Dcms dcms = AppHost.login("admin", "123456");
        DcmsTest.menu(dcms, "系统设置");
        MySetting setting = (MySetting) AppHost.follow();
        // Kept so the result can be handed back to Dcms as the answer to this exact intent.
        Intent opened = setting.getIntent();
        DcmsTest.pick(setting.findViewById(R.id.sp_set_timervalue), "5");
        setting.findViewById(R.id.imabtn_vibrate).performClick();
        AppHost.findButton(setting.findViewById(android.R.id.content)).performClick();

        SharedPreferences sp = app.getSharedPreferences("config", 0);
        // The null default makes a missing key fail instead of passing by chance.
        assertEquals("5", sp.getString("TimerValue", null));
        // The default is true, so this passes only if false was actually stored.
        assertFalse(sp.getBoolean("VibrateState", true));
        // Runs Dcms's onActivityResult with MySetting's result code and intent, as if the screen
        // had closed.
        shadowOf(dcms).receiveResult(opened, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        azyService service = boundService();
        // Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
        assertEquals(5 * 60 * 1000, service.lTimerValue);
        assertFalse(service.bVibrateState);

        // setup() runs create, start and resume on a new instance, so what it shows must come from
        // saved state.
        MySetting again = Robolectric.buildActivity(MySetting.class).setup().get();
        assertEquals("5", ((Spinner) again.findViewById(R.id.sp_set_timervalue)).getSelectedItem());
        assertEquals(R.drawable.vibrateoff,
                shadowOf(((ImageButton) again.findViewById(R.id.imabtn_vibrate)).getDrawable()).getCreatedFromResId());
    }

    /** The service that Dcms started, bound with Dcms's own intent. */
    private azyService boundService() {
        azyService[] service = new azyService[1];
        // peekNextStartedService reads Dcms's start intent without removing it from the queue.
        app.bindService(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService(), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((azyService.InterBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Robolectric calls onServiceConnected through the main looper, so service[0] stays null
        // until it idles.
        shadowOf(Looper.getMainLooper()).idle();
        return service[0];
    }
}
