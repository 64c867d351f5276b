package com.velnodex.redline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnodex.redline.activity.LoginActivity;
import com.velnodex.redline.activity.MainActivity;
import com.velnodex.redline.activity.SplashActivity;
import com.velnodex.redline.db.DBManager;
import com.velnodex.redline.db.SplashAdvertisement;
import com.velnodex.redline.db.SplashAdvertisementDao;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Harness {

    @Test
    public void splashStoresTheStartAdShowsItAndOpensLoginWithoutAToken() {
        final SplashActivity splash = launch(SplashActivity.class);
        waitFor("the ad stored", () -> !ads(splash).isEmpty());
        SplashAdvertisement ad = ads(splash).get(0);
        assertTrue(new File(ad.getPath()).length() > 0);

        advance(2000);
        advance(100);
        TextView skip = splash.findViewById(R.id.ad_add_pass);
        assertEquals("3s 跳过", skip.getText().toString());
        final ImageView picture = splash.findViewById(R.id.iv_ad);
        waitFor("the stored picture shown", () -> picture.getDrawable() != null);
        skip.performClick();
        Intent next = started(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withATokenTheAdLeadsToTheMainScreenWhenItsTimeIsUp() throws Exception {
        loggedIn("13900000001");
        final SplashActivity splash = launch(SplashActivity.class);
        waitFor("the ad stored", () -> !ads(splash).isEmpty());
        advance(2000);
        advance(3100);
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
    }

    @Test
    public void theBackendsAdAlreadyStoredIsShownAgainWithoutADownload() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stored.jpg");
        assertTrue(picture.createNewFile());
        SplashAdvertisementDao dao = DBManager.getInstance(RuntimeEnvironment.getApplication()).getDaoSession().getSplashAdvertisementDao();
        dao.insert(new SplashAdvertisement(null, "7", "http://img.service.example/advert/start-7.png", picture.getPath(), "1"));
        final SplashActivity splash = launch(SplashActivity.class);
        waitFor("the backend's ad found stored", () -> !ShadowLog.getLogsForTag("has_ad").isEmpty());
        advance(2000);
        advance(100);
        Fragment ad = splash.getSupportFragmentManager().findFragmentById(R.id.fl_splash);
        assertEquals("7", ad.getArguments().getString("id"));
        assertEquals("3s 跳过", text(ad.getView(), R.id.ad_add_pass));
        assertEquals(1, dao.count());
        assertFalse(new File(picture.getParent(), "7.jpg").exists());

        // the ad closed while its countdown runs opens nothing
        close(splash);
        advance(3100);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theSplashClosedWithinItsTwoSecondsOpensNothing() throws Exception {
        SplashActivity splash = launch(SplashActivity.class);
        close(splash);
        waitForAnswers();
        advance(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static List<SplashAdvertisement> ads(SplashActivity splash) {
        return DBManager.getInstance(splash).getDaoSession().getSplashAdvertisementDao().queryBuilder().list();
    }
}
