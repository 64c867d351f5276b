/*
 * Drives the app's update check end to end under Robolectric: each test sets the active network,
 * launches the splash screen and waits for either Config.UPDATE_URL or an AppUpdateService start
 * among the application's started services. The first test then builds and runs that service
 * itself. It watches the service's OnLoading callbacks and the "is_finish" preference to show that
 * a download which ends in error leaves no package and no install offer. The second test covers
 * the cases that start no download: a mobile network, a declined version, and a leftover package
 * that was never marked finished. Both tests share the static Config fields and the package file
 * path, which is why each one starts from a reset.
 */
package com.velnodex.redline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velnodex.redline.activity.MainActivity;
import com.velnodex.redline.activity.SplashActivity;
import com.velnodex.redline.application.RedApplication;
import com.velnodex.redline.service.AppUpdateService;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.redline.utils.constant.Config;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends Harness {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The one package path these tests create, delete and check, under Config.FILE_PATH.
     */
    private final File apk = new File(Config.FILE_PATH, "hongsidai.apk");

    /**
     * Runs before each test, so waiting for UPDATE_URL != null only succeeds on an answer fetched
     * in that test.
     */
    @Before
    public void freshCheck() {
        // Config is static and outlives a test.
        Config.UPDATE_URL = null;
        Config.needInstall = false;
    }

    @Test
    public void theStartCheckDownloadsTheUpdateButItsForeignSignatureKeepsItFromInstall() throws Exception {
        loggedIn("13900000016");
        network(ConnectivityManager.TYPE_WIFI);
        launch(SplashActivity.class);
        updateStarted();
        // The download address from the update answer, which the splash check stores in the static
        // Config.
        assertEquals("http://files.service.example/app/update-v2.apk", Config.UPDATE_URL);

        // The listener is attached before the download starts, since startCommand already runs
        // the answers that have arrived.
        ServiceController<AppUpdateService> started =
                Robolectric.buildService(AppUpdateService.class, shadowOf(app).getNextStartedService()).create();
        AppUpdateService service = started.get();
        // One-element arrays let the anonymous listener write results the test can read, since
        // captured locals must be effectively final.
        final float[] progress = {0};
        final boolean[] outcome = new boolean[2];  // error, finish
        service.setOnLoading(new AppUpdateService.OnLoading() {
            public void error() { outcome[0] = true; }
            public void finish() { outcome[1] = true; }
            public void loading(float p) { progress[0] = p; }
        });
        // Flags 0 and start id 1, the values of a first ordinary start.
        started.startCommand(0, 1);
        assertSame(service, RedApplication.getApplication().appUpdateService);
        waitFor("the download's end", () -> outcome[0] || outcome[1]);
        // Progress reached 1 yet error() was called, so the failure comes after the whole
        // transfer, and the package is still removed.
        assertEquals(1f, progress[0], 0.001f);
        assertTrue(outcome[0]);
        assertFalse(apk.exists());
        // The default of true makes this fail if the key was never written, so the service must
        // have stored false.
        assertFalse(SPUtils.commonSetting(app).getBoolean("is_finish", true));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // The next start finds no package to offer and fetches it again; the main screen offers none.
        launch(SplashActivity.class);
        updateStarted();
        assertFalse(Config.needInstall);
        // The test fires the window-focus callback itself and then expects no popup window, so the
        // failed download leads to no install offer.
        launch(MainActivity.class).onWindowFocusChanged(true);
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void noDownloadOffWifiNorOfADeclinedVersionAndAPartialPackageIsFetchedAfresh() throws Exception {
        // On a mobile network the check still gets its answer but starts no service.
        network(ConnectivityManager.TYPE_MOBILE);
        launch(SplashActivity.class);
        waitFor("the update answer", () -> Config.UPDATE_URL != null);
        assertNull(shadowOf(app).getNextStartedService());

        // Version 2 declined in the install popup: the package left on disk goes, nothing is fetched.
        network(ConnectivityManager.TYPE_WIFI);
        // apply() changes the in-memory preferences at once, so the launch below already sees both
        // values.
        SPUtils.commonSetting(app).edit().putInt("lastVersion", 2).putBoolean("is_finish", true).apply();
        // createNewFile fails when the folder is absent, and a fresh Robolectric file system need
        // not have Config.FILE_PATH.
        apk.getParentFile().mkdirs();
        // createNewFile returns false for a file that already exists, so this also catches one
        // left over from earlier steps.
        assertTrue(apk.createNewFile());
        launch(SplashActivity.class);
        waitFor("the stale package removed", () -> !apk.exists());
        assertFalse(SPUtils.commonSetting(app).getBoolean("is_finish", true));
        assertNull(shadowOf(app).getNextStartedService());

        // A package never marked finished (an interrupted download) is deleted and fetched again.
        SPUtils.commonSetting(app).edit().remove("lastVersion").apply();
        assertTrue(apk.createNewFile());
        launch(SplashActivity.class);
        updateStarted();
        assertFalse(apk.exists());
    }

    /**
     * Makes a connected network of the given type the active one.
     */
    private void network(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void updateStarted() {
        final Intent[] started = new Intent[1];
        // peek leaves the intent queued, so the first test can still take it with
        // getNextStartedService when it builds the service.
        waitFor("the update service started", () -> (started[0] = shadowOf(app).peekNextStartedService()) != null);
        assertEquals(AppUpdateService.class.getName(), started[0].getComponent().getClassName());
    }
}
