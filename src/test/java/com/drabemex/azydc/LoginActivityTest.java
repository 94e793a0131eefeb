/*
 * Tests LoginActivity under Robolectric against the shared test server: each test starts the
 * server before running and drops its served overrides afterwards, then logs in through the form
 * and follows the activity that the login starts. Together they check what the main screen
 * receives, which files and preferences under the config name a login stores, when images are
 * fetched again, how remembered and automatic logins behave, and which toast each kind of failure
 * shows.
 */
package com.drabemex.azydc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // start creates the server only once per JVM but sets the main-thread network guard each
        // time, so a network call on the main thread fails in every test.
        AppHost.start();
    }

    @After
    public void end() {
        AppHost.unserve();
    }

    @Test
    public void loginOpensTheMainScreenForTheUser() throws Exception {
        Dcms dcms = AppHost.login("admin", "123456");

        // The main screen receives address, user and password as extras under these lower-case
        // names.
        assertEquals(AppHost.address, dcms.getIntent().getStringExtra("serverip"));
        assertEquals("admin", dcms.getIntent().getStringExtra("username"));
        assertEquals("123456", dcms.getIntent().getStringExtra("password"));
        assertEquals("安之源监控-实时数据", dcms.getTitle().toString());
    }

    @Test
    public void aChineseNameAndAPasswordWithAnAmpersandLogIn() throws Exception {
        // A non-ASCII user and a password holding & must both survive the request, while & is also
        // the field separator in answers such as 6001&26&.
        assertEquals("王工", AppHost.login("王工", "wg&2026").getIntent().getStringExtra("username"));
    }

    @Test
    public void settingFilesComeEveryLoginImagesOnlyWhenTheUiVersionChanges() throws Exception {
        AppHost.login("admin", "123456");
        File files = app.getFilesDir();
        for (String name : new String[] {"machineroom.xml", "setting.xml", "bk_ac.png", "state_alarm.png", "ups.png"}) {
            assertTrue(name, new File(files, name).isFile());
        }
        // uiversion 3 is taken as the server's UI version; it is stored only once every image has
        // arrived, as the next test shows.
        assertEquals(3, app.getSharedPreferences("config", 0).getInt("uiversion", 0));

        // Deleting both files and logging in again shows setting.xml is fetched at every login
        // while ups.png is not, because the stored uiversion already matches.
        new File(files, "setting.xml").delete();
        new File(files, "ups.png").delete();
        AppHost.login("admin", "123456");

        assertTrue(new File(files, "setting.xml").isFile());
        assertFalse(new File(files, "ups.png").exists());
    }

    @Test
    public void imagesThatFailToComeAreAskedForAgainAtTheNextLogin() throws Exception {
        SharedPreferences sp = app.getSharedPreferences("config", 0);
        // A 404 under the images/ path, which the JDK HttpServer matches by prefix, makes the
        // image downloads fail, so uiversion stays 0.
        AppHost.serve("images/", null);
        AppHost.login("admin", "123456");
        assertEquals(0, sp.getInt("uiversion", 0));

        // The second login keeps the images failing and also gets 404 for query.aspx; uiversion
        // must still read 0.
        AppHost.serve("query.aspx", null);
        AppHost.login("admin", "123456");
        assertEquals(0, sp.getInt("uiversion", 0));

        // After unserve every request is answered again, so the images arrive and uiversion
        // reaches 3, showing an earlier failure did not mark the version as done.
        AppHost.unserve();
        AppHost.login("admin", "123456");
        assertTrue(new File(app.getFilesDir(), "ups.png").isFile());
        assertEquals(3, sp.getInt("uiversion", 0));
    }

    @Test
    public void rememberedLoginFillsTheFormAndLogsInOnStartUnlessTurnedOff() throws Exception {
        // Remember password and auto login are both checked before this login, so both are stored.
        LoginActivity first = AppHost.loginScreen(new Intent());
        ((CheckBox) first.findViewById(R.id.cb_mima)).setChecked(true);
        ((CheckBox) first.findViewById(R.id.cb_auto)).setChecked(true);
        AppHost.login(first, AppHost.address, "admin", "123456");
        AppHost.follow();

        // A fresh login screen fills the form from the stored values and, with auto login on, logs
        // in by itself, which follow then catches.
        LoginActivity again = AppHost.loginScreen(new Intent());
        assertEquals(AppHost.address, ((EditText) again.findViewById(R.id.et_server)).getText().toString());
        assertEquals("admin", ((EditText) again.findViewById(R.id.et_zh)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.et_mima)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_mima)).isChecked());
        assertEquals("admin", AppHost.follow().getIntent().getStringExtra("username"));

        // autologin false in the intent overrides the stored setting: the box is unchecked, and
        // after 500 ms and an idle no activity has been started.
        LoginActivity relogin = AppHost.loginScreen(new Intent().putExtra("autologin", false));
        assertFalse(((CheckBox) relogin.findViewById(R.id.cb_auto)).isChecked());
        Thread.sleep(500);
        shadowOf(relogin.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void withoutRememberPasswordNeitherPasswordNorAutoLoginIsKept() throws Exception {
        // Auto login is checked but remember password is not; afterwards the stored password is an
        // empty string and autologin is false.
        LoginActivity login = AppHost.loginScreen(new Intent());
        ((CheckBox) login.findViewById(R.id.cb_auto)).setChecked(true);
        AppHost.login(login, AppHost.address, "li", "abc123");
        AppHost.follow();

        SharedPreferences sp = app.getSharedPreferences("config", 0);
        assertEquals("li", sp.getString("username", null));
        assertEquals("", sp.getString("password", null));
        assertFalse(sp.getBoolean("autologin", true));
    }

    @Test
    public void failedLoginsSayWhy() throws Exception {
        LoginActivity login = AppHost.loginScreen(new Intent());
        // An empty address or user is refused on the spot with a toast, so it is read without
        // waiting.
        AppHost.login(login, "", "admin", "123456");
        assertEquals("登陆失败。地址、用户名不能为空！", ShadowToast.getTextOfLatestToast());
        AppHost.login(login, AppHost.address, "", "123456");
        assertEquals("登陆失败。地址、用户名不能为空！", ShadowToast.getTextOfLatestToast());

        // A wrong password goes to the server, so the third toast comes only after its answer;
        // waiting on the toast count makes the check exact.
        AppHost.login(login, AppHost.address, "admin", "wrong");
        AppHost.await(() -> ShadowToast.shownToastCount() == 3);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("登录失败"));

        int closedPort;
        // Binding port 0 and then closing the socket yields a port with nothing listening, so the
        // login's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AppHost.login(login, "127.0.0.1:" + closedPort, "admin", "123456");
        AppHost.await(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("请求失败⋯⋯", ShadowToast.getTextOfLatestToast());
        // Neither failed attempt starts the main screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
