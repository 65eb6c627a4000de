/*
 * Runs the app's AppStatusTracker and the camera link kept by CCKit under Robolectric, with the
 * real home page at the bottom of the activity stack. Each test builds activities on top of home,
 * then drives a Wi-Fi change, a move to background, or a direct tracker or CCKit call, and checks
 * which activities finish and which dialog appears. Dialogs are read and answered through clickOk,
 * which idles the main looper around the click so posted work has run before the assertions.
 */
package com.garvevel.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.garvevel.cckit.CCKit;
import com.garvevel.dvr.AboutActivity;
import com.garvevel.dvr.DeviceInfoActivity;
import com.garvevel.dvr.MainActivity;
import com.summitech.avdeo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The connection watch and the app status tracking, over the real home page. */
@RunWith(RobolectricTestRunner.class)
public class AppStatusTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppStatusTracker tracker;
    private Activity home;

    @Before
    public void setUp() {
        tracker = AppStatusTracker.getInstance();
        // The tracked stack is static: activities of earlier tests in this JVM are finished first.
        tracker.finishAllActivities();
        // A fresh home page for each test, taken through create, start and resume by setup().
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the dialog's message text after pressing its single button, for comparison with the
     * string resources.
     */
    private static String clickOk(Dialog dialog) {
        shadowOf(Looper.getMainLooper()).idle();
        String text = ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString();
        dialog.findViewById(R.id.btn_single).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    /**
     * Fakes joining a network: Wi-Fi on, the shadow's DHCP info given this gateway, then the
     * network-state broadcast; the idle lets any receiver of that broadcast run before the caller
     * asserts.
     */
    private void joinNetworkWithGateway(int gateway) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = gateway;
        shadowOf(wifi).setDhcpInfo(dhcp);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingTheCameraWifiShowsLostConnectionAndGoesHome() {
        Activity device = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        // The link starts up, so losing the network has something to drop; the flag records
        // whether the abort was reported.
        CCKit.getInstance().setConnected(true);
        final boolean[] aborted = {false};
        CCKit.getInstance().setAbortListener(() -> aborted[0] = true);

        // Still on the camera's network (gateway 192.168.1.254): the link stays.
        joinNetworkWithGateway(0xFE01A8C0);
        assertTrue(CCKit.getInstance().isConnected());
        assertNull(ShadowDialog.getLatestDialog());

        // Another network (gateway 192.168.0.1): the link is lost, the dialog's OK goes home.
        joinNetworkWithGateway(0x0100A8C0);
        assertFalse(CCKit.getInstance().isConnected());
        assertTrue(aborted[0]);
        // The lost-link dialog; its OK finishes the device page and leaves home open.
        assertEquals(app.getString(R.string.lost_connection), clickOk(ShadowDialog.getLatestDialog()));
        assertTrue(device.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void goingToBackgroundWithTheLinkLostShowsTheDialogOnHome() {
        Activity device = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // The SSID kept in preferences is the one the Wi-Fi shadow reports now; commit() writes it
        // before handleBackground runs.
        app.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
                .putString("ssid", wifi.getConnectionInfo().getSSID()).commit();
        // The link is down when the app goes to background.
        CCKit.getInstance().setConnected(false);
        tracker.handleBackground();
        assertTrue(device.isFinishing());
        // Built on the home page that stays, not on the device page just finished.
        assertSame(home, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void stackPopsToHomeFinishesAllAndShowsItsDialogs() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Activity help = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        // Every activity above home is finished; home is not.
        tracker.popToMain();
        assertTrue(about.isFinishing() && help.isFinishing());
        assertFalse(home.isFinishing());

        // Restart dialog: OK goes back home.
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        tracker.showRestartDialog();
        assertEquals(app.getString(R.string.restart_device), clickOk(ShadowDialog.getLatestDialog()));
        assertTrue(about.isFinishing());
        assertFalse(home.isFinishing());

        // The camera's exit request finishes every activity.
        CCKit.getInstance().exitApp();
        // The idle runs any work the exit posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());

        // Illegal device (the licence check's event): OK finishes every activity.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Three event values; the dialog text is the illegal-device string formatted with the same
        // three.
        CCKit.getInstance().notifyDeviceEvent("5", "SN0001", "00:11:22:33:44:55");
        assertEquals(app.getString(R.string.illegal_device_err_code, "5", "SN0001", "00:11:22:33:44:55"),
                clickOk(ShadowDialog.getLatestDialog()));
        assertTrue(about.isFinishing() && home.isFinishing());
    }
}
