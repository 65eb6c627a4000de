/*
 * Runs ModifyPasswordActivity against the camera set up by CameraScreenTest and checks each check
 * the page applies to the new Wi-Fi password, in the order it applies them. It then follows an
 * accepted change through the camera command, the saved preference, the disconnect and the
 * reconnect. Each test must set the page field before calling submit, because submit finds its
 * views on that page. The inherited camera, press, await and dialog helpers carry the interaction.
 */
package com.garvevel.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.widget.EditText;

import com.garvevel.cckit.CCKit;
import com.summitech.avdeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Wi-Fi password rules, the change on the camera, and the check after reconnecting. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest extends CameraScreenTest {
    /**
     * Set by each test before its first submit; submit reads the two fields and the confirm button
     * from this activity.
     */
    private ModifyPasswordActivity page;

    /**
     * Fills the new and confirm fields, clicks the confirm button and returns the text of the
     * dialog that the click opened, so each rule can be checked by its message.
     */
    private String submit(String password, String confirm) {
        EditText edit = page.findViewById(R.id.newPsw_edt);
        shadowOf(page).setCurrentFocus(edit); // as typing gives it
        edit.setText(password);
        ((EditText) page.findViewById(R.id.confirmPwd_edt)).setText(confirm);
        page.findViewById(R.id.sure_btn).performClick();
        return dialogText();
    }

    @Test
    public void rulesThenTheChangeAndTheReconnectCheck() throws Exception {
        // The camera's current passphrase, as its reply filled it in.
        CCKit.getInstance().getCameraState().setPassphrase("Secret123");
        ActivityController<ModifyPasswordActivity> controller = Robolectric.buildActivity(ModifyPasswordActivity.class).setup();
        page = controller.get();
        // Empty input fails first on length, before the two fields are compared.
        assertEquals(page.getString(R.string.new_password_insufficient_length), submit("", ""));
        // Both values are long enough, so the mismatch message is the one that shows.
        assertEquals(page.getString(R.string.password_and_confirm_password_not_same), submit("abcd1234", "abcd12345"));
        // Equal, well-formed input is still refused when it is the default password.
        assertEquals(page.getString(R.string.not_same_default_pw), submit("12345678", "12345678"));
        // The same message covers a character that is neither a letter nor a digit, seven
        // characters on the next line and sixteen characters on the one after.
        assertEquals(page.getString(R.string.create_password_815_characters), submit("abc-1234", "abc-1234"));
        assertEquals(page.getString(R.string.create_password_815_characters), submit("abc1234", "abc1234"));
        assertEquals(page.getString(R.string.create_password_815_characters), submit("abcdefgh12345678", "abcdefgh12345678"));
        // Matches the passphrase set at the top of the test, so the old password is refused.
        assertEquals(page.getString(R.string.not_same_old_pw), submit("Secret123", "Secret123"));

        // The confirm value differs only in case and still reaches the confirm prompt, and the
        // camera then gets the first field's spelling, "NewPass2024".
        assertEquals(page.getString(R.string.change_wifi_password_confirm), submit("NewPass2024", "newpass2024"));
        press(R.id.btn_right);
        awaitCommand("3018");
        assertEquals("NewPass2024", camera.password());
        // The new password is also saved in the "editDevice" preferences under the key "password".
        assertEquals("NewPass2024", page.getSharedPreferences("editDevice", Context.MODE_PRIVATE).getString("password", null));
        assertFalse(CCKit.getInstance().isConnected());
        assertEquals(page.getString(R.string.reconnect_new_password), dialogText());

        // OK takes the user to the Wi-Fi settings; back in the app the camera answers and the page closes.
        press(R.id.btn_single);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(page.getApplication()).getNextStartedActivity().getAction());
        // Pausing and resuming stands for coming back from the Wi-Fi settings, which is when the
        // page tries the camera again.
        controller.pause().resume();
        await(page::isFinishing);
        assertTrue(CCKit.getInstance().isConnected());
        // The reconnect sends 3035 before the page closes.
        assertTrue(camera.commands().contains("3035"));
    }

    /**
     * Covers two failures: the camera answers the change with status -1, then the camera is
     * stopped so the request gets no answer. Each time the page should show setting_fail and take
     * down its progress dialog.
     */
    @Test
    public void aRefusedOrFailedChangeClosesTheProgress() throws Exception {
        CCKit.getInstance().getCameraState().setPassphrase("Secret123");
        page = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        camera.setStatus(3004, "-1");
        submit("NewPass2024", "NewPass2024");
        press(R.id.btn_right);
        awaitCommand("3004 str=NewPass2024");
        assertEquals(page.getString(R.string.setting_fail), dialogText());
        assertFalse(progressShows());
        press(R.id.btn_single);
        // With no camera listening, the second attempt fails on the connection rather than on a
        // status.
        camera.stop();
        submit("NewPass2024", "NewPass2024");
        press(R.id.btn_right);
        await(() -> page.getString(R.string.setting_fail).equals(dialogText()));
        assertFalse(progressShows());
    }
}
