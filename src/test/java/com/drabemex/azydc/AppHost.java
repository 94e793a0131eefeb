package com.drabemex.azydc;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.drabemex.azydc.service.QueryService;

import com.sun.net.httpserver.HttpContext;

import stubserver.MonitorServer;

/**
 * The host's part, for the tests and the launcher: Android's rule that the main thread makes no
 * network call (StrictMode for a target of 11 and up, which the JVM's sockets don't know), the
 * main looper, the activities the app starts, and the stand-in server on a free port.
 */
final class AppHost {
    static MonitorServer server;
    static String address;
    /** the last activity that follow started, to end it as Android would */
    static ActivityController<? extends Activity> shown;
    private static final List<HttpContext> served = new ArrayList<>();

    private AppHost() {
    }

    static void start() throws Exception {
        if (server == null) {
            server = MonitorServer.start(0, Paths.get("stubs/data"));
            address = "127.0.0.1:" + server.http.getAddress().getPort();
        }
        noNetworkOnMainThread();
    }

    /** Until unserve, the server answers that name with the text, or with 404 for null. */
    static void serve(String name, String text) {
        served.add(server.http.createContext("/android/loginservice/" + name, exchange -> {
            byte[] body = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(text == null ? 404 : 200, text == null ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        }));
    }

    static void unserve() {
        served.forEach(server.http::removeContext);
        served.clear();
    }

    static void noNetworkOnMainThread() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (Looper.getMainLooper().isCurrentThread()) {
                    throw new NetworkOnMainThreadException();
                }
                return List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    /** Runs the main looper while the app's threads work, until done (15 s at most). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 750) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static LoginActivity loginScreen(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Types into the login form and presses its button. */
    static void login(LoginActivity login, String server, String user, String password) {
        ((EditText) login.findViewById(R.id.et_server)).setText(server);
        ((EditText) login.findViewById(R.id.et_zh)).setText(user);
        ((EditText) login.findViewById(R.id.et_mima)).setText(password);
        findButton((ViewGroup) login.findViewById(R.id.et_server).getParent()).performClick();
    }

    /** The first push button in the group, check boxes left aside. */
    static View findButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View button = child instanceof ViewGroup ? findButton((ViewGroup) child)
                    : child instanceof Button && !(child instanceof CompoundButton) ? child : null;
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    /** Logs in on a new login screen and opens the main screen that the login starts. */
    static Dcms login(String user, String password) throws Exception {
        start();
        login(loginScreen(new Intent()), address, user, password);
        return (Dcms) follow();
    }

    /** Waits for the next activity that the app starts and starts it as Android would. */
    static Activity follow() throws Exception {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        shown = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return shown.get();
    }

    /** Asks the server from a worker thread, as the app does, and returns its answer. */
    static String ask(String question, String param) {
        String[] answer = new String[1];
        Thread worker = new Thread(() -> answer[0] = QueryService.queryByPost(address, question, param));
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return answer[0];
    }

    /** The texts that a view shows, its children's included, one per line. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ButtonCtrl) {
            sb.append(((ButtonCtrl) view).btn_txt).append('\n');
        } else if (view instanceof ValueCtrl) {
            sb.append(((ValueCtrl) view).strValue).append(' ').append(((ValueCtrl) view).btn_txt).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
