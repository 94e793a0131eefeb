package com.drabemex.azydc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app with Robolectric as the phone, against a running monitoring server: it opens
 * LoginActivity as the launcher does, types -Daddress, -Duser and -Dpassword and presses the login
 * button, then follows the activity that the app starts. For each screen it prints the texts and
 * saves target/screens/N-Name.png. Left out of the tests; run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Launch {
    private int screens;

    @Test
    public void start() throws Exception {
        AppHost.noNetworkOnMainThread();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
        LoginActivity login = AppHost.loginScreen(launcher);
        show(login);
        AppHost.login(login, System.getProperty("address"), System.getProperty("user"), System.getProperty("password"));
        Activity next;
        try {
            next = AppHost.follow();
        } catch (AssertionError noScreen) {
            System.out.println("no new screen; the app says: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        show(next);
        // the monitor asks for its values as it opens, then refreshes them every 5 s
        for (int i = 0; i < 300; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        show(next);
    }

    private void show(Activity activity) throws Exception {
        View view = activity.getWindow().getDecorView();
        String name = ++screens + "-" + activity.getClass().getSimpleName();
        System.out.println("== " + name + ": " + activity.getTitle() + "\n" + AppHost.texts(view));
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }
}
