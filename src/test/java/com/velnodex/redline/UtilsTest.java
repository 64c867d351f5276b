/*
 * Checks two helpers from the weijiguancha utils package under Robolectric. IPUtils is tested
 * against shadowed ConnectivityManager and WifiManager states, and SPUtils is tested for its
 * defaults and round trips. The token written through the redline SPUtils is read back by the
 * weijiguancha one, so the two share storage.
 */
package com.velnodex.redline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.velnodex.weijiguancha.utils.IPUtils;
import com.velnodex.weijiguancha.utils.SPUtils;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void ipUtilsFollowTheNetworkAndReadTheWifiAddress() throws Exception {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        cm.setActiveNetworkInfo(wifi);
        // Both the active network and the per-type Wi-Fi entry are set, so the true results hold
        // whichever one each method reads.
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertTrue(IPUtils.checkEnable(app));
        assertTrue(IPUtils.isWifiConnected(app));

        // Both sources now say offline, so the false results do not depend on which one a method
        // consults.
        cm.setActiveNetworkInfo(null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(IPUtils.checkEnable(app));
        assertFalse(IPUtils.isWifiConnected(app));

        // WifiInfo keeps the address low byte first; int2ip turns it back into dotted form.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("127.0.0.1", IPUtils.getLocalIpAddress(app));
        String ip = IPUtils.getIpAddress();
        // Only two outcomes pass: an empty string, or an address that is not loopback. ip doubles
        // as the failure message.
        assertTrue(ip, ip.isEmpty() || !InetAddress.getByName(ip).isLoopbackAddress());
    }

    @Test
    public void spUtilsShareTheRedlineTokenAndKeepTheirValuesWithDefaults() {
        // "0" is the token's default before anything is written.
        assertEquals("0", SPUtils.getToken(app));
        // This is fully qualified because the import names the weijiguancha SPUtils; writing with
        // one class and reading with the other shows they share the same stored value.
        com.velnodex.redline.utils.SPUtils.setToken("tk", app);
        assertEquals("tk", SPUtils.getToken(app));

        // The defaults read as id -1, outin 0 and four empty strings.
        assertEquals("-1/0////", strings());
        // The defaults are push on, sound-and-shake on and update off; the setters below flip all
        // three.
        assertTrue(SPUtils.getJPush(app) && SPUtils.getSoundandShake(app) && !SPUtils.isUpdate(app));
        SPUtils.setId("5", app);
        SPUtils.setOutin("1", app);
        SPUtils.setUserName("u", app);
        SPUtils.setPassword("p", app);
        SPUtils.setRealName("n", app);
        SPUtils.setLeader("l", app);
        SPUtils.setJPush(false, app);
        SPUtils.setSoundandShake(false, app);
        SPUtils.setUpdate(app, true);
        assertEquals("5/1/u/p/n/l", strings());
        assertTrue(!SPUtils.getJPush(app) && !SPUtils.getSoundandShake(app) && SPUtils.isUpdate(app));
    }

    /**
     * Joins the six string settings with "/", so each empty value shows up as two slashes in a
     * row.
     */
    private String strings() {
        return SPUtils.getId(app) + "/" + SPUtils.getOutin(app) + "/" + SPUtils.getUserName(app) + "/"
                + SPUtils.getPassword(app) + "/" + SPUtils.getRealName(app) + "/" + SPUtils.getLeader(app);
    }
}
