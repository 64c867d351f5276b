package com.velnodex.redline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.velnodex.redline.activity.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app from its launcher, SplashActivity, under Robolectric against a running backend
 * stand-in, and prints each screen it opens. Not part of the test run; README:
 * mvn -q test -Dtest=AppStart -Dbackend.port=PORT
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", System.getProperty("backend.port", "8080"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Intent next = new Intent(app, SplashActivity.class);
        long end = 0;
        // Runs until no screen has opened for ten seconds.
        while (next != null || System.currentTimeMillis() < end) {
            if (next != null && next.getComponent() != null) {
                System.out.println("screen: " + next.getComponent().getShortClassName());
                Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            } else if (next != null) {
                System.out.println("handed to the system: " + next);
            }
            if (next != null) {
                end = System.currentTimeMillis() + 10000;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            next = shadowOf(app).getNextStartedActivity();
        }
    }
}
