/*
 * Checks the device settings page against the camera: its switches, format, links to other pages
 * and the option list for a setting. Before each test, the settings and their options are read
 * with 3014 and 3031 and parsed into the shared state, so the page opens on the camera's current
 * values. Each change is checked on both sides: in the camera's command log and settings, and in
 * the app's state, toasts and text.
 */
package com.garvevel.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garvevel.cckit.CCKit;
import com.garvevel.util.CameraCommands;
import com.garvevel.utils.ResponseParser;
import com.summitech.avdeo.R;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The device settings page; a value chosen in the option list reaches the camera and the page. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest extends CameraScreenTest {
    /**
     * The page is built only after the reads in readSettings finish, so its rows start from parsed
     * values.
     */
    private EditDeviceActivity page;

    /** The settings and their options, read from the camera as the live view reads them (3014, 3031). */
    @Before
    public void readSettings() throws Exception {
        // The counter is an array element so the anonymous listener can update it as replies
        // finish.
        final int[] done = {0};
        OnResponseListener<String> l = new OnResponseListener<String>() {
            public void onStart(int what) { }
            public void onSucceed(int what, Response<String> r) {
                // The what argument tells the two replies apart. 3014 carries the settings; any
                // other what carries the capabilities, after which
                // EditDeviceActivity.translateOptions runs with the application context.
                if (what == 3014) {
                    ResponseParser.parseSettings(r.get());
                } else {
                    ResponseParser.parseDeviceCapabilities(r.get());
                    EditDeviceActivity.translateOptions(RuntimeEnvironment.getApplication());
                }
                done[0]++;
            }
            // A failure is not counted, so the await below runs out its 15 s and the setup fails.
            public void onFailed(int what, Response<String> r) { }
            public void onFinish(int what) { }
        };
        CameraCommands.sendCommand(3014, 3014, l);
        CameraCommands.sendCommandWithString(3031, 3031, "all", l);
        await(() -> done[0] == 2);
        page = Robolectric.buildActivity(EditDeviceActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a row and returns the class name of the page it started.
     */
    private String opens(int row) {
        page.findViewById(row).performClick();
        return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void switchesFormatRowsAndSave() throws Exception {
        // The values shown on opening come from the seeded camera: resolution 1080P and the
        // one-minute section.
        assertEquals("1080P", text(R.id.cur_resolution_tv));
        assertEquals(page.getString(R.string.recordmode_1min), text(R.id.cur_section_tv));

        // Turning the date label off sends 2008 par=0. The checks cover both CCKit's state and the
        // value the camera stored.
        page.findViewById(R.id.date_label_btn).performClick();
        awaitCommand("2008 par=0");
        assertFalse(CCKit.getInstance().getCameraState().dateLabelEnabled);
        assertEquals(0, camera.setting(2008));
        // A refused setting leaves the switch as it was.
        camera.setStatus(2028, "-1");
        page.findViewById(R.id.record_while_btn).performClick();
        awaitCommand("2028 par=1");
        assertEquals(page.getString(R.string.setting_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(CCKit.getInstance().getCameraState().recordWhileEnabled);

        // Formatting asks first; a removed card refuses it.
        page.findViewById(R.id.format_btn).performClick();
        assertEquals(page.getString(R.string.format_remove_data_confirm), dialogText());
        // btn_right confirms. Only after it does 3021 reach the camera, and afterwards the seeded
        // VIDEO folder is empty.
        press(R.id.btn_right);
        awaitCommand("3021");
        assertEquals(page.getString(R.string.format_suc), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(card.getRoot(), "VIDEO").list().length);
        // With the SD status at 0, the same confirmation gives the sd_card_removed toast, which is
        // awaited rather than read at once.
        camera.setSdStatus(0);
        page.findViewById(R.id.format_btn).performClick();
        press(R.id.btn_right);
        await(() -> page.getString(R.string.sd_card_removed).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(DeviceInfoActivity.class.getName(), opens(R.id.device_info_layout));
        assertEquals(ModifyPasswordActivity.class.getName(), opens(R.id.wifi_password_layout));
        assertEquals(UpgradeActivity.class.getName(), opens(R.id.upgrade_layout));

        // left_btn finishes the page.
        page.findViewById(R.id.left_btn).performClick();
        await(page::isFinishing);
    }

    @Test
    public void aChosenOptionIsSentAndShown() throws Exception {
        // The resolution row starts its option page for a result with request code 1002. The test
        // builds SettingOptionActivity from that same intent.
        page.findViewById(R.id.resolution_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1002, started.requestCode);
        SettingOptionActivity options = Robolectric.buildActivity(SettingOptionActivity.class, started.intent).setup().get();
        RecyclerView list = options.findViewById(R.id.recyclerView);
        // There are three resolution options, and child 2 is the one named 720P.
        assertEquals(3, list.getAdapter().getItemCount());
        list.getChildAt(2).performClick();
        awaitCommand("2002 par=2");
        // 2015 par=0 must come before the change. Leaving the option page then sends 2015 par=1
        // and returns RESULT_OK.
        assertSent("2015 par=0", "2002 par=2");
        assertEquals(2, camera.setting(2002));
        assertEquals(options.getString(R.string.setting_suc), ShadowToast.getTextOfLatestToast());
        options.onBackPressed();
        awaitCommand("2015 par=1");
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());

        // Handing that result back makes the settings page show the new resolution.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertEquals("720P", text(R.id.cur_resolution_tv));
    }

    @Test
    public void failedRequestsCloseTheLoadingAndSaySo() throws Exception {
        page.findViewById(R.id.resolution_btn).performClick();
        SettingOptionActivity options = Robolectric.buildActivity(SettingOptionActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        // The camera is stopped before the click, so the change request fails. The loading dialog
        // closes, the fail toast shows, and leaving returns RESULT_CANCELED.
        camera.stop();
        ((RecyclerView) options.findViewById(R.id.recyclerView)).getChildAt(2).performClick();
        await(() -> !progressShows());
        assertEquals(options.getString(R.string.setting_fail), ShadowToast.getTextOfLatestToast());
        options.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(options).getResultCode());

        // The toast list is cleared so the next check cannot pass on the toast the option page
        // left.
        ShadowToast.reset();
        // A switch on the settings page fails the same way with no camera, and back still finishes
        // the page.
        page.findViewById(R.id.date_label_btn).performClick();
        await(() -> !progressShows());
        assertEquals(page.getString(R.string.setting_fail), ShadowToast.getTextOfLatestToast());
        page.onBackPressed();
        await(page::isFinishing);
    }
}
