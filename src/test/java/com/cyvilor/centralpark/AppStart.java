package com.cyvilor.centralpark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (start.sh): launches StartupActivity as the phone would, does the host's part
 * (runs the services it starts, opens the activity it starts), and saves a screenshot of each
 * screen it reaches under target/. start.sh serves the stand-in data on localhost:8089 meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStart.FrameworkViewAnimator.class)
public class AppStart {

    /**
     * Robolectric's own ViewAnimator shadow keeps a displayed child that TextSwitcher.setText
     * never reads, so the home banner would show an empty view; this one lets the framework run.
     */
    @Implements(ViewAnimator.class)
    public static class FrameworkViewAnimator extends ShadowViewGroup {
    }

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
        screenshot(splash, "1-splash");

        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> serviceClass = Class.forName(service.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(serviceClass)) {
                Robolectric.buildIntentService(serviceClass.asSubclass(IntentService.class), service).create().handleIntent();
            } else {
                Robolectric.buildService(serviceClass.asSubclass(Service.class), service).create().startCommand(0, 1);
            }
        }

        Intent home = null;
        for (long end = System.currentTimeMillis() + 30000; home == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            home = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(100);
        }
        if (home == null) throw new AssertionError("the splash screen never opened the home screen");

        Activity layout = Robolectric.buildActivity(LayoutActivity.class, home).setup().get();
        // Lets the home screen's images arrive and its animations run their course.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        screenshot(layout, "2-home");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", "screen-" + name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
