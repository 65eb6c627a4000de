/*
 * Screen for changing the camera's Wi-Fi password, then reconnecting with the new one. The sure
 * button runs changePassword, which checks the two entries, asks for confirmation and then sends
 * command 3004. A status-0 reply saves the new password in the "editDevice" preferences, marks
 * CCKit disconnected and shows a result dialog. Pressing OK on that dialog sets reconnecting and
 * calls CCKit.onForeground. The next onResume then sends 3035, and its success closes the screen
 * through finishActivity. All replies go to the single responseListener and are told apart by the
 * what code.
 */
package com.garvevel.dvr;

import dialog.ButtonDialog;
import dialog.ProgressDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvevel.cckit.CCKit;
import com.garvevel.util.AppLog;
import com.garvevel.util.CameraCommands;
import com.summitech.avdeo.R;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * Declared as its own click listener, so onClick handles both buttons by view id.
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * ssid and password are read from the camera state in onCreate and returned to the caller on
     * back. changePassword can reload password from preferences.
     */
    private String ssid = "";
    private String password = "";
    /**
     * Kept as a field because the 3004 reply handler saves this value after the request has
     * finished.
     */
    private String newPassword = "";

    private TextView sureButton = null;
    private ImageButton backButton = null;
    private EditText newPasswordEdit = null;
    private EditText confirmPasswordEdit = null;

    /**
     * Created only when the user confirms the change, so it stays null until then.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the confirmation, failure and result dialogs in turn. The isShowing checks below use
     * it so that a second copy is not stacked on one already shown.
     */
    private ButtonDialog dialog;

    /**
     * Set when OK is pressed on the result dialog and cleared in the next onResume, so the
     * reconnection check runs once per change.
     */
    private boolean reconnecting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        ssid = CCKit.getInstance().getCameraState().getSsid();
        password = CCKit.getInstance().getCameraState().getPassword();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.error("onresume reconnect == " + reconnecting);
        if (reconnecting) {
            reconnecting = false;
            if (!isFinishing()) {
                // The null check covers a resume where the confirmation step never built the
                // progress dialog.
                if (null != progressDialog && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
            // Check the connection again after the camera restarted its Wi-Fi
            CameraCommands.sendCommandWithTimeout(3035, 3035, 20, responseListener);
        }
    }

    private void initViews() {
        sureButton = findViewById(R.id.sure_btn);
        backButton = findViewById(R.id.back_btn);
        newPasswordEdit = findViewById(R.id.newPsw_edt);
        confirmPasswordEdit = findViewById(R.id.confirmPwd_edt);

        sureButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("curSSID", ssid);
                bundle.putString("curPassword", password);
                intent.putExtras(bundle);
                // Result code 1001 carries the ssid and password fields. password is the value
                // last read in onCreate or changePassword, never newPassword.
                setResult(1001, intent);
                finishActivity();
                break;

            case R.id.sure_btn:
                changePassword();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("curSSID", ssid);
        bundle.putString("curPassword", password);
        intent.putExtras(bundle);
        setResult(1001, intent);
        finishActivity();
    }

    private void changePassword() {
        // Reads the password saved by an earlier successful change, or the camera state's password
        // if none is saved. The later same-as-old check compares against this value.
        password = getSharedPreferences("editDevice", MODE_PRIVATE).getString("password", CCKit.getInstance().getCameraState().getPassword());
        newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        AppLog.error("newPassword length:" + newPassword.length() + ", curPassword length:" + password.length());
        if (0 == newPassword.length() || 0 == confirmPassword.length()) {
            ButtonDialog buttonDialog = new ButtonDialog(this, getString(R.string.new_password_insufficient_length), getString(R.string.ok));
            buttonDialog.setSingleListener(new ButtonDialog.SingleButtonListener() {
                @Override
                public void onSingleClick(DialogInterface dialog) {
                }
            });
            buttonDialog.show();
            return;
        }
        if (!newPassword.equalsIgnoreCase(confirmPassword)) {
            ButtonDialog buttonDialog = new ButtonDialog(this, getString(R.string.password_and_confirm_password_not_same),
                    getString(R.string.ok));
            buttonDialog.setSingleListener(new ButtonDialog.SingleButtonListener() {
                @Override
                public void onSingleClick(DialogInterface dialog) {

                }
            });
            buttonDialog.show();
            return;
        }
        if (newPassword.equals("12345678")) {
            ButtonDialog buttonDialog = new ButtonDialog(this, getString(R.string.not_same_default_pw), getString(R.string.ok));
            buttonDialog.setSingleListener(new ButtonDialog.SingleButtonListener() {
                @Override
                public void onSingleClick(DialogInterface dialog) {

                }
            });
            buttonDialog.show();
            return;
        }
        // Both entries must be 8 to 15 ASCII letters or digits. For example "abc12345" passes,
        // while "abc_1234" fails the pattern and a 16-character entry fails the length check.
        if (newPassword.length() < 8 || confirmPassword.length() < 8 || newPassword.length() > 15 || confirmPassword.length() > 15 || !newPassword.matches("[a-zA-Z0-9]+")) {
            ButtonDialog buttonDialog = new ButtonDialog(this, getString(R.string.create_password_815_characters), getString(R.string.ok));
            buttonDialog.setSingleListener(new ButtonDialog.SingleButtonListener() {
                @Override
                public void onSingleClick(DialogInterface dialog) {

                }
            });
            buttonDialog.show();
            return;
        }

        // This comparison is case-sensitive: a stored "Abcd1234" and a new "abcd1234" count as
        // different.
        if (password.equals(newPassword)) {
            ButtonDialog buttonDialog = new ButtonDialog(this, getString(R.string.not_same_old_pw), getString(R.string.ok));
            buttonDialog.setSingleListener(new ButtonDialog.SingleButtonListener() {
                @Override
                public void onSingleClick(DialogInterface dialog) {

                }
            });
            buttonDialog.show();
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before the confirmation dialog appears.
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Skips building a confirmation dialog while the shared one is already on screen, so
        // repeated taps show only one.
        if (null == dialog || !dialog.isShowing()) {
            dialog = new ButtonDialog(this, getString(R.string.warn), getString(R.string.change_wifi_password_confirm), getString(R.string.cancel), getString(R.string.ok));
            dialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
                @Override
                public void onRightClick(DialogInterface dialog) {
                    progressDialog = new ProgressDialog(ModifyPasswordActivity.this);
                    progressDialog.setMessage(getString(R.string.processing));
                    progressDialog.show();
                    // Send the new Wi-Fi password to the camera
                    CameraCommands.sendCommandWithString(3004, 3004, newPassword, responseListener);
                }

                @Override
                public void onLeftClick(DialogInterface dialog) {
                }
            });
            dialog.show();
        }
    }

    /**
     * Shared by commands 3004, 3018, 3021 and 3035. Each call passes the same number twice, and
     * the branches below pick the reply by what.
     */
    private OnResponseListener<String> responseListener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {
            AppLog.info("onStart what:" + what);
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            String result = response.get();
            // Only status 0 counts as success; any other 3004 reply shows the failure dialog.
            if (what == 3004) {
                // Success is found by a substring search on the raw reply text, so the reply is
                // not parsed further.
                if (result.contains("<Status>0</Status>")) {
                    progressDialog.dismiss();
                    AppLog.error("wifi restart!!");
                    SharedPreferences preferences = getSharedPreferences("editDevice", MODE_PRIVATE);
                    // commit writes synchronously, so the stored password is saved before the
                    // reconnection starts.
                    preferences.edit().putString("password", newPassword).commit();
                    // The flag stays false until the 3035 reply succeeds and sets it true again.
                    CCKit.getInstance().setConnected(false);
                    CameraCommands.sendCommand(3018, 3018, responseListener);
                    showResultDialog(true);//show suc dialog
                } else {
                    progressDialog.dismiss();
                    dialog = new ButtonDialog(ModifyPasswordActivity.this, getString(R.string.setting_fail),
                            getString(R.string.ok));
                    dialog.show();
                }
            } else if (what == 3035) {
                CCKit.getInstance().setConnected(true);
                progressDialog.dismiss();
                // A successful 3035 reply ends the flow. finishActivity also sends 3021, whose
                // reply no branch here handles.
                finishActivity();//finish current activity
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            AppLog.error("onResponseListener Error:" + response.getException().getMessage());
            if (what == 3016) {
                progressDialog.dismiss();
                showResultDialog(false);
            } else if (what == 3004) {
                progressDialog.dismiss();
                // Builds a failure dialog only when the shared dialog is not already showing.
                if (null == dialog || !dialog.isShowing()) {
                    dialog = new ButtonDialog(ModifyPasswordActivity.this, getString(R.string.setting_fail),
                            getString(R.string.ok));
                    dialog.show();
                }
            } else if (what == 3035) {
                progressDialog.dismiss();
                showResultDialog(false);
            }
        }

        @Override
        public void onFinish(int what) {
            AppLog.info("onFinish what:" + what);
        }
    };

    /**
     * Replaces any dialog on screen with a success message that asks the user to reconnect. The
     * isFinishing check avoids showing a window on a closing activity.
     */
    public void showResultDialog(boolean suc) {
        if (!isFinishing()) {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new ButtonDialog(ModifyPasswordActivity.this, getString(R.string.setting_suc),
                    getString(R.string.reconnect_new_password), getString(R.string.ok));
            // With cancelling disabled, the only way to close the dialog is OK, which always
            // starts the reconnection.
            dialog.setCancelable(false);
            dialog.setSingleListener(new ButtonDialog.SingleButtonListener() {
                @Override
                public void onSingleClick(DialogInterface dialog) {
                    reconnecting = true;
                    CCKit.getInstance().onForeground();
                }
            });
            dialog.show();
        }
    }

    /**
     * Every exit path from this screen comes through here, so command 3021 is sent before each
     * finish.
     */
    private void finishActivity() {
        CameraCommands.sendCommand(3021, 3021, responseListener);
        finish();
    }

}
