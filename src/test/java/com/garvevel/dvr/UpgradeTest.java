/*
 * Drives the firmware upgrade page end to end under Robolectric. The startUpgrade helper points
 * the page at a local firmware server through the ota.url system property and seeds the camera
 * state. It then walks past the SD-card and network dialogs and announces a mobile connection,
 * after which each test checks what the server offers. The first test hosts a newer firmware and
 * accepts it, checks the requests the server received, then announces the camera's Wi-Fi gateway
 * and checks the commands and the uploaded bytes. The second test hosts nothing and follows the
 * already-latest path.
 */
package com.garvevel.dvr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.garvevel.cckit.CCKit;
import com.garvevel.cckit.StoragePaths;
import com.summitech.avdeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import firmware.FirmwareServer;

/** The SD-card gate, the server stand-in's answer, a firmware downloaded and sent to the camera. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends CameraScreenTest {

    /** Opens the upgrade page of a camera with firmware V2.703: the gate of a removed card, then on to mobile data. */
    private UpgradeActivity startUpgrade(FirmwareServer server) {
        // Set before the activity is built, so the address is in place when the page is created;
        // the server was started on port 0, so the URL carries whatever free port it was given.
        System.setProperty("ota.url", server.url());
        // What the live view learnt from the camera (3012, 3024), and the camera's Wi-Fi kept when it was added.
        CCKit.getInstance().getCameraState().setCameraInfo("FC-C029 V2.703");
        // Status 0 makes the first tap on the upgrade row show the card-removed dialog; it is
        // switched to 1 below, after which the same tap reaches the network dialog instead.
        CCKit.getInstance().getCameraState().setSdCardStatus(0);
        UpgradeActivity page = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        page.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putString("ssid", "CARDV-5E1A").apply();
        assertEquals("FC-C029 V2.703", ((TextView) page.findViewById(R.id.txt_version)).getText().toString());
        page.findViewById(R.id.layout_upgrade).performClick();
        assertEquals(page.getString(R.string.sd_card_removed), dialogText());
        press(R.id.btn_single);
        // Dismissing the card-removed dialog must not send command 2015 with par=0, which the full
        // upgrade sends later on.
        assertFalse(camera.commands().contains("2015 par=0"));
        CCKit.getInstance().getCameraState().setSdCardStatus(1);
        page.findViewById(R.id.layout_upgrade).performClick();
        assertEquals(page.getString(R.string.upgrade_need_network), dialogText());
        // btn_right answers the network dialog; the mobile-data broadcast that follows is sent to
        // the same page.
        press(R.id.btn_right);
        // The phone is on mobile data: the server is asked.
        page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)));
        // The page is returned while the server request may still be in flight, so callers wait on
        // the dialog text rather than asserting at once.
        return page;
    }

    @Test
    public void downloadsTheNewFirmwareAndSendsItToTheCamera() throws Exception {
        // 40000 bytes filled with i cast to byte, so the values wrap every 256 (index 256 is 0
        // again, index 300 is 44), and a shifted or truncated upload fails the byte compare at the
        // end.
        byte[] firmware = new byte[40000];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        File folder = card.newFolder("ota");
        // Publishes version FC-C029 V2.710 under that file name in the folder the server serves;
        // the camera reports V2.703, and the test expects an offer of the newer one.
        FirmwareServer.write(folder, "FC-C029 V2.710", "FW96658A.bin", firmware);
        FirmwareServer server = new FirmwareServer(folder).start(0);
        UpgradeActivity page = startUpgrade(server);
        // firmware_latest is a format string; filling it with the served version gives the exact
        // dialog text that is awaited.
        String offer = String.format(page.getString(R.string.firmware_latest), "FC-C029 V2.710");
        await(() -> offer.equals(dialogText()));
        press(R.id.btn_right);
        await(() -> page.getString(R.string.reconnecting_dev).equals(loadingText()));
        // One request to /FirmwareOTA/001/001, then two for the binary's name, in the order the
        // server recorded them.
        assertEquals("[/FirmwareOTA/001/001, /FW96658A.bin, /FW96658A.bin]", server.requests().toString());
        // Stopped before the Wi-Fi step, so nothing later can be fetched from it.
        server.stop();

        // Back on the camera's Wi-Fi (its gateway): the firmware goes up to the camera.
        WifiManager wifi = (WifiManager) page.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi state broadcast comes first and is followed by 200 ms of idling; only then is
        // the gateway set and the network-state broadcast sent, so the gateway is already in place
        // when the second broadcast arrives.
        page.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle(200);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0xFE01A8C0; // 192.168.1.254
        shadowOf(wifi).setDhcpInfo(dhcp);
        page.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        await(() -> page.getString(R.string.upgrading_704_suc).equals(dialogText()));
        // The camera must have received these four commands, from 2015 par=0 to the upload of the
        // downloaded file's name.
        assertSent("2015 par=0", "3035", "2001 par=0", "upload FW96658A.bin");
        // The bytes the camera received are the 40000 generated above.
        assertArrayEquals(firmware, camera.firmware());
        // The downloaded copy in localBinDir is gone once the upload has finished.
        assertFalse(new File(StoragePaths.localBinDir, "FW96658A.bin").exists());
        press(R.id.btn_single);
        // Closing the success dialog starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServerWithNothingNewLeadsBackToTheCamera() throws Exception {
        // Serves an empty folder, so there is no version for the page to offer.
        FirmwareServer server = new FirmwareServer(card.newFolder("ota")).start(0);
        UpgradeActivity page = startUpgrade(server);
        await(() -> page.getString(R.string.firmware_latest_already).equals(dialogText()));
        server.stop();
        press(R.id.btn_single);
        // Read without waiting: once the dialog is closed, the reconnecting progress is already
        // showing.
        assertEquals(page.getString(R.string.reconnecting_dev), loadingText());
        // Opened before the camera told its version: the page still opens.
        CCKit.getInstance().getCameraState().setCameraInfo(null);
        // The camera info is null here, and setup() finishing without an exception is the whole
        // check.
        Robolectric.buildActivity(UpgradeActivity.class).setup();
    }

    private static String loadingText() {
        // May be null when no dialog was shown; instanceof is then false and the helper returns
        // null.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only a showing ProgressDialog from the dialog package counts; any other latest dialog,
        // or a dismissed one, yields null, which the await conditions treat as not yet matching.
        return d instanceof dialog.ProgressDialog && d.isShowing() ? ((TextView) d.findViewById(R.id.tv_msg)).getText().toString() : null;
    }
}
