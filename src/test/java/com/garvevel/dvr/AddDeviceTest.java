/*
 * Walks the add-device page. The Wi-Fi button opens the phone's Wi-Fi settings, the help link
 * opens HelpConnectActivity, and connect talks to the camera. A refused 3035 shows the failure
 * dialog and saves nothing. An accepted one saves the camera's identity to myPref, marks CCKit
 * connected and opens LiveView3Activity, whose disconnect result finishes this page.
 */
package com.garvevel.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.garvevel.cckit.CCKit;
import com.summitech.avdeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Join the camera's Wi-Fi, connection help, connect: the device is saved and the live view opens. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest extends CameraScreenTest {

    @Test
    public void connectSavesTheDeviceAndOpensTheLiveView() throws Exception {
        AddDeviceActivity page = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(page);
        // The phone's Wi-Fi settings page.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "WifiSettings";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIFI_SETTINGS), settings);
        page.findViewById(R.id.btn_join_wifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadow.getNextStartedActivity().getAction());
        page.findViewById(R.id.txt_help_connect).performClick();
        assertEquals(HelpConnectActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // A camera that refuses: nothing is saved, the page says so.
        camera.setStatus(3035, "-22");
        page.findViewById(R.id.btn_connect_device).performClick();
        await(() -> dialogText() != null);
        assertEquals(page.getString(R.string.connect_device_fail), dialogText());
        press(R.id.btn_single);

        // Passing null lifts the forced status, so the same button now connects.
        camera.setStatus(3035, null);
        page.findViewById(R.id.btn_connect_device).performClick();
        await(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(LiveView3Activity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        SharedPreferences pref = page.getSharedPreferences("myPref", 0);
        assertEquals("CARDV-5E1A", pref.getString("ssid", null));
        assertEquals("SN20240502001", pref.getString("sn", null));
        assertEquals("00:1A:2B:3C:4D:5E", pref.getString("macAddr", null));
        assertTrue(pref.getBoolean("add", false));
        assertTrue(CCKit.getInstance().isConnected());
        // 3035 appears twice, once for the refused attempt and once for the retry, and both come
        // before 3012.
        assertSent("3035", "3035", "3012");

        // Disconnecting in the live view ends adding too.
        shadow.receiveResult(new Intent(page, LiveView3Activity.class), android.app.Activity.RESULT_OK, new Intent().putExtra("resultCode", 3036));
        assertTrue(page.isFinishing());
    }
}
