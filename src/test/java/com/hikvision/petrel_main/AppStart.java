package com.hikvision.petrel_main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import platform.PlatformServer;

/**
 * Starts the app as Android would, with Robolectric as its host: the application, then the launcher
 * activity of the manifest, then each activity it starts. Prints the screen reached with its
 * visible texts and saves a picture of it as target/start.png. The stand-in platform server runs
 * meanwhile on 127.0.0.1 (port: -Dplatform.port, else a free one); with -Dpetrel.user and
 * -Dpetrel.password the launcher gets them as another app's launch extras, with that address and
 * port. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlatformServer platform = new PlatformServer(Integer.getInteger("platform.port", 0));
        System.out.println("Platform stand-in on https://127.0.0.1:" + platform.getPort() + "/");
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("petrel.user") != null) {
            next.putExtra("username", System.getProperty("petrel.user"))
                    .putExtra("password", System.getProperty("petrel.password", ""))
                    .putExtra("address", "127.0.0.1").putExtra("port", platform.getPort());
        }
        Activity activity = null;
        while (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            next = awaitNext(app, platform);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        platform.close();
    }

    /**
     * The next activity started, or null once the server has seen no request for 2 s (at most
     * 20 s), as replies come in on other threads.
     */
    private static Intent awaitNext(Application app, PlatformServer platform) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        long quiet = System.currentTimeMillis() + 2000;
        int requests = platform.getRequestCount();
        while (System.currentTimeMillis() < Math.min(end, quiet)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            if (requests != platform.getRequestCount()) {
                requests = platform.getRequestCount();
                quiet = System.currentTimeMillis() + 2000;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0 || text.getHint() != null) {
                System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
