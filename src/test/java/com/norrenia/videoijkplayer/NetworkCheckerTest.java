/*
 * Checks NetworkChecker against Robolectric's connectivity shadow: the type code for no network,
 * mobile and Wi-Fi, the process binding, and the call to the listener. Network state is set
 * through the shadow field and read back through the real manager.
 */
package com.norrenia.videoijkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** NetworkChecker: the network type, binding to Wi-Fi, and the ready call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkCheckerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager manager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * This is the shadow of the same manager the checker obtains from the context, so the networks
     * set here are the ones it sees.
     */
    private final ShadowConnectivityManager shadow = shadowOf(manager);

    @Test
    public void findsWifiOrMobileAndBindsToWifi() {
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Ids 7 and 8 only tell the two networks apart.
        Network mobileNetwork = ShadowNetwork.newInstance(7);
        Network wifiNetwork = ShadowNetwork.newInstance(8);

        // With no networks and no active info, the type is 0.
        shadow.clearAllNetworks();
        shadow.setActiveNetworkInfo(null);
        assertEquals(0, NetworkChecker.getNetworkType(context));

        shadow.addNetwork(mobileNetwork, mobile);
        shadow.setActiveNetworkInfo(mobile);
        // Mobile alone gives 2 and binds the process to nothing.
        assertEquals(2, NetworkChecker.getNetworkType(context));
        assertNull(manager.getBoundNetworkForProcess());

        // Wi-Fi wins over the active mobile network, and the process is bound to it
        shadow.addNetwork(wifiNetwork, wifi);
        // Once a Wi-Fi network is listed, the type is 1 even though the active info is still
        // mobile.
        assertEquals(1, NetworkChecker.getNetworkType(context));
        assertEquals(wifiNetwork, manager.getBoundNetworkForProcess());
    }

    @Test
    public void checkNetworkTellsTheListener() {
        List<Boolean> ready = new ArrayList<>();
        // The listener is called synchronously, once, with true in Robolectric's default network
        // state.
        new NetworkChecker(context, ready::add).checkNetwork();
        assertEquals("[true]", ready.toString());
    }
}
