/*
 * Opens the two web screens with their address in intent extras and calls the methods that a
 * page's script would reach through each WebView's registered interfaces. The tests check that the
 * given address is loaded, that WebCall.WebCall starts a dial intent, and that GoBack.goBack
 * finishes the screen. With an empty address, either screen closes with a toast. page finds a
 * method by reflection, by name and JavascriptInterface annotation, so a method without the
 * annotation counts as not offered.
 */
package com.velnodex.redline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.velnodex.redline.activity.WebViewActivity;
import com.velnodex.redline.activity.WebViewTitleActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The web modules as MainActivity opens them: the address under "module", and also under "module_check" for the self-check. */
@RunWith(RobolectricTestRunner.class)
public class WebModulesTest extends Harness {
    private static final String HOTLINE = "http://web.service.example/hotline.html";
    private static final String CHECK = "http://web.service.example/check.html";

    @Test
    public void webModuleLoadsItsAddressDialsForThePageAndGoesBack() throws Exception {
        WebViewActivity web = launch(WebViewActivity.class, module(WebViewActivity.class, HOTLINE, false));
        WebView wv = web.findViewById(R.id.wv);
        assertEquals(HOTLINE, shadowOf(wv).getLastLoadedUrl());

        // The number is the only argument, and the dial intent must carry the tel: URI built from
        // it.
        page(wv, "WebCall", "WebCall", "12320");
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:12320"), dial.getData());

        page(wv, "GoBack", "goBack");
        // isFinishing shows that the bridge call made the activity finish.
        assertTrue(web.isFinishing());
    }

    @Test
    public void selfCheckLoadsItsAddressAndGoesBack() throws Exception {
        WebViewTitleActivity check = launch(WebViewTitleActivity.class, module(WebViewTitleActivity.class, CHECK, true));
        WebView wv = check.findViewById(R.id.wv);
        assertEquals(CHECK, shadowOf(wv).getLastLoadedUrl());
        page(wv, "GoBack", "goBack");
        assertTrue(check.isFinishing());
    }

    @Test
    public void withoutAnAddressBothScreensCloseWithANotice() {
        for (Class<? extends Activity> screen : java.util.Arrays.asList(WebViewActivity.class, WebViewTitleActivity.class)) {
            // Toasts are recorded across launches, so the reset makes getTextOfLatestToast report
            // only this screen's notice.
            ShadowToast.reset();
            // Both extras hold the empty string, so whichever one a screen reads, it finds no
            // address.
            Activity web = launch(screen, module(screen, "", true));
            assertTrue(web.isFinishing());
            assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * putExtra returns the same intent, so both branches hand back one object; with check set,
     * module_check gets the same url.
     */
    private static Intent module(Class<? extends Activity> screen, String url, boolean check) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("module", url);
        return check ? intent.putExtra("module_check", url) : intent;
    }

    /** Calls a method the page's script reaches through the named interface object. */
    private static void page(WebView wv, String name, String method, Object... args) throws Exception {
        Object bridge = shadowOf(wv).getJavascriptInterface(name);
        // getDeclaredMethods lists only the bridge class's own methods, so an annotated method
        // inherited from a superclass would not be found.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
                // This lets the call reach methods on a bridge class that is not public.
                m.setAccessible(true);
                // args pass through unchanged, so a wrong count or type fails inside invoke with
                // an exception.
                m.invoke(bridge, args);
                return;
            }
        }
        throw new AssertionError(name + "." + method + " is not offered to the page");
    }
}
