/*
 * Shows the camera's current settings from the shared camera state in CCKit and lets the user
 * change them. List-type settings open SettingOptionActivity with a "mode" extra equal to the
 * request code, and onActivityResult refreshes only the matching label when the result is
 * RESULT_OK. The two switches and SD-card format send commands directly, and one shared
 * responseListener handles every reply by its what code, changing cached state only when the
 * camera reports status 0. Leaving the page, by back or the toolbar button, sends a command with
 * what 10 and the page finishes from the listener. The static translateOptions rewrites option
 * values in place, so the labels the refresh methods show depend on whether it ran first.
 */
package com.garvevel.dvr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevel.cckit.CCKit;
import com.garvevel.model.CameraSetting;
import com.garvevel.model.ParseResult;
import com.garvevel.util.AppLog;
import com.garvevel.util.CameraCommands;
import com.garvevel.utils.ResponseParser;
import com.summitech.avdeo.R;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import dialog.ButtonDialog;
import dialog.ProgressDialog;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class EditDeviceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Setting buttons; dateLabelBtn and recordWhileBtn act as switches whose on/off look comes
     * only from the background image set in setSwitchState.
     */
    private ImageButton resolutionBtn;
    private ImageButton pictureQualityBtn;
    private ImageButton exposureBtn;
    private ImageButton movieSectionBtn;
    private ImageButton microPhoneBtn;
    private ImageButton dateLabelBtn;
    private ImageButton recordWhileBtn;
    private ImageButton sensitivityBtn;
    private ImageButton formatBtn;
    private ImageButton fileFormatBtn;

    /**
     * Labels for the current value of each setting, filled by loadSettings and the refresh methods
     * from the option lists in the camera state.
     */
    private TextView curResolutionTv;
    private TextView curPictureQualityTv;
    private TextView curExposureTv;
    private TextView curSectionTv;
    private TextView curMicroPhoneTv;
    private TextView curSensitivityTv;
    private TextView curFileFormatTv;
    private TextView curCodingFormatTv;
    private TextView curFirmwareVersionTv;
    private TextView curAppVersionTv;



    /**
     * Created in onCreate; showLoading uses it without a null check, while hideLoading and
     * saveAndExit check for null.
     */
    private ProgressDialog loadingDialog;

    /**
     * initViews must run before loadSettings because loadSettings writes into the views it finds;
     * the dialog is created last but before any click can reach showLoading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_device);

        initViews();
        loadSettings();

        loadingDialog = new ProgressDialog(this);
    }

    /**
     * Caches the buttons and labels, and routes every click, including the toolbar's left button
     * that leads to saveAndExit, through onClick.
     */
    private void initViews() {
        ((TextView)findViewById(R.id.toolbar_title)).setText(getString(R.string.setting_title));
        findViewById(R.id.left_btn).setOnClickListener(this);

        resolutionBtn = findViewById(R.id.resolution_btn);
        pictureQualityBtn = findViewById(R.id.picture_quality_btn);
        exposureBtn = findViewById(R.id.exposure_btn);
        movieSectionBtn = findViewById(R.id.movie_section_btn);
        microPhoneBtn = findViewById(R.id.micro_phone_btn);
        dateLabelBtn = findViewById(R.id.date_label_btn);
        recordWhileBtn = findViewById(R.id.record_while_btn);
        sensitivityBtn = findViewById(R.id.sensitivity_btn);
        formatBtn = findViewById(R.id.format_btn);
        fileFormatBtn = findViewById(R.id.file_format_btn);

        curResolutionTv = findViewById(R.id.cur_resolution_tv);
        curPictureQualityTv = findViewById(R.id.cur_picture_quality_tv);
        curExposureTv = findViewById(R.id.cur_exposure_tv);
        curSectionTv = findViewById(R.id.cur_section_tv);
        curMicroPhoneTv = findViewById(R.id.cur_micro_phone_tv);
        curSensitivityTv = findViewById(R.id.cur_sensitivity_tv);
        curFileFormatTv = findViewById(R.id.cur_file_format_tv);
        curCodingFormatTv = findViewById(R.id.cur_coding_format_tv);
        curFirmwareVersionTv = findViewById(R.id.cur_firmware_version_tv);
        curAppVersionTv = findViewById(R.id.cur_app_version_tv);

        resolutionBtn.setOnClickListener(this);
        pictureQualityBtn.setOnClickListener(this);
        exposureBtn.setOnClickListener(this);
        movieSectionBtn.setOnClickListener(this);
        microPhoneBtn.setOnClickListener(this);
        dateLabelBtn.setOnClickListener(this);
        recordWhileBtn.setOnClickListener(this);
        sensitivityBtn.setOnClickListener(this);
        formatBtn.setOnClickListener(this);
        fileFormatBtn.setOnClickListener(this);

    }

    /**
     * Fills every label from values already cached in the camera state, without sending any
     * command to the camera.
     */
    private void loadSettings() {
        refreshResolution();
        refreshPictureQuality();
        refreshExposure();
        refreshSection();
        refreshMicroPhone();
        refreshSensitivity();
        refreshFileFormat();
        refreshCodingFormat();

        // date label
        setSwitchState(dateLabelBtn, CCKit.getInstance().getCameraState().dateLabelEnabled);
        // record-while switch
        setSwitchState(recordWhileBtn, CCKit.getInstance().getCameraState().recordWhileEnabled);

        curFirmwareVersionTv.setText(CCKit.getInstance().getCameraState().getFirmwareVersion());
        curAppVersionTv.setText(getVersionName(this));

    }

    /**
     * The "mode" extra equals the request code, for example resolution_btn sends 1002 and
     * onActivityResult then calls refreshResolution for requestCode 1002.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                saveAndExit();
                break;
            case R.id.resolution_btn:
                {
                    Intent intent = new Intent(getApplicationContext(), SettingOptionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 1002);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1002);
                }
                break;
            case R.id.picture_quality_btn:
                {
                    Intent intent = new Intent(getApplicationContext(), SettingOptionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 1003);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1003);
                }
                break;
            case R.id.exposure_btn:
                {
                    Intent intent = new Intent(getApplicationContext(), SettingOptionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 1004);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1004);
                }
                break;
            case R.id.movie_section_btn:
                {
                    Intent intent = new Intent(getApplicationContext(), SettingOptionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 1005);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1005);
                }
                break;
            case R.id.micro_phone_btn:
                {
                    Intent intent = new Intent(getApplicationContext(), SettingOptionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 1006);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1006);
                }
                break;
            case R.id.date_label_btn:
                {
                    showLoading();
                    // Sends the opposite of the cached flag, so a false dateLabelEnabled sends 1;
                    // the cached flag itself flips only when the reply reports success.
                    CameraCommands.sendCommandWithParam(2008, 2008, !CCKit.getInstance().getCameraState().dateLabelEnabled?1:0, responseListener);
                }
                break;
            case R.id.record_while_btn:
                {
                    showLoading();
                    // Same toggle scheme as the date label, answered by the listener's case 2028.
                    CameraCommands.sendCommandWithParam(2028, 2028, !CCKit.getInstance().getCameraState().recordWhileEnabled?1:0, responseListener);
                }
                break;
            case R.id.sensitivity_btn:
                {
                    Intent intent = new Intent(getApplicationContext(), SettingOptionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 1007);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1007);
                }
                break;
            case R.id.format_btn:
                {
                    // Asks for confirmation before erasing the card; the dialog cannot be
                    // dismissed by back or outside touch, so one of its two buttons must be
                    // chosen.
                    ButtonDialog dialog = new ButtonDialog(this,
                            null, getString(R.string.format_remove_data_confirm), getString(R.string.cancel), getString(R.string.ok));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
                        @Override
                        public void onRightClick(DialogInterface dialog) {
                            showLoading();
                            // This runs only after the user confirms in the dialog. The dialog's
                            // left button is "cancel" and its right button is "ok", so
                            // onRightClick is wired to the "ok" text.
                            CameraCommands.setOption(3010, 3010, true, responseListener);
                        }

                        // Choosing cancel only closes the dialog; no command is sent.
                        @Override
                        public void onLeftClick(DialogInterface dialog) {
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.file_format_btn:
                {
                    Intent intent = new Intent(getApplicationContext(), SettingOptionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 1008);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1008);
                }
                break;
            case R.id.coding_format_btn:
                {
                    Intent intent = new Intent(getApplicationContext(), SettingOptionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 1009);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1009);
                }
                break;
            // The rows below call onClick from the layout.
            case R.id.device_info_layout:
                // Started without a request code, so returning from these pages refreshes no
                // labels.
                startActivity(new Intent(this, DeviceInfoActivity.class));
                break;
            case R.id.wifi_password_layout:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.upgrade_layout:
                startActivity(new Intent(this, UpgradeActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Back does not close the page directly; it goes through the save command and the page
     * finishes from the listener.
     */
    @Override
    public void onBackPressed() {
        saveAndExit();
    }

    /**
     * A cancelled pick or an unknown request code leaves every label unchanged; a match only
     * re-reads its label from the camera state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.printWithTag("EditDeviceActivity", "requestCode:" + requestCode+", resultCode:"+resultCode);
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            refreshResolution();
        } else if (requestCode == 1003 && resultCode == RESULT_OK) {
            refreshPictureQuality();
        } else if (requestCode == 1004 && resultCode == RESULT_OK) {
            refreshExposure();
        } else if (requestCode == 1005 && resultCode == RESULT_OK) {
            refreshSection();
        } else if (requestCode == 1006 && resultCode == RESULT_OK) {
            refreshMicroPhone();
        } else if (requestCode == 1007 && resultCode == RESULT_OK) {
            refreshSensitivity();
        } else if (requestCode == 1008 && resultCode == RESULT_OK) {
            refreshFileFormat();
        } else if (requestCode == 1009 && resultCode == RESULT_OK) {
            refreshCodingFormat();
        }
    }

    /**
     * One listener serves every command sent from this page; the what code picks the branch, and
     * codes without a case, such as 3021, are only logged.
     */
    private final OnResponseListener<String> responseListener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            int responseCode = response.getHeaders().getResponseCode();//服务器响应码
            String result = response.get();//服务器响应内容
            AppLog.print("EditDevice onSucceed what:"+what + ", responseCode:"+responseCode+", headResult:"+String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, response.getNetworkMillis()) +", result:\n"+result);
            ParseResult parseResult = ResponseParser.parse(result);
            int returnStatus = -1;
            if (parseResult != null && parseResult.status != null) {
                returnStatus = Integer.parseInt(parseResult.status);
            }
            switch (what) {
                case 2008: {
                    hideLoading();
                    // Example: dateLabelEnabled false, 1 was sent, status 0 comes back, so the
                    // flag becomes true and the switch shows on; any other status leaves both
                    // unchanged.
                    if (returnStatus == 0) {
                        boolean newValue = !CCKit.getInstance().getCameraState().dateLabelEnabled;
                        CCKit.getInstance().getCameraState().dateLabelEnabled = newValue;
                        setSwitchState(dateLabelBtn, newValue);
                    } else {
                        showToast(getString(R.string.setting_fail));
                    }
                }
                break;
                case 2028: {
                    hideLoading();
                    if (returnStatus == 0) {
                        boolean newValue = !CCKit.getInstance().getCameraState().recordWhileEnabled;
                        CCKit.getInstance().getCameraState().recordWhileEnabled = newValue;
                        setSwitchState(recordWhileBtn, newValue);
                    } else {
                        showToast(getString(R.string.setting_fail));
                    }
                }
                break;
                case 3010: {
                    hideLoading();
                    // Format checks the raw reply text for status tags rather than the parsed
                    // returnStatus; status -52 and -63 get their own card messages and anything
                    // else is a format failure.
                    if (result.contains("<Status>0</Status>")) {
                        showToast(getString(R.string.format_suc));
                        // Sent with what 3021, which has no case in this switch, so its reply only
                        // reaches the log line above.
                        CameraCommands.sendCommand(3021, 3021, responseListener);
                    } else if (result.contains("<Status>-52</Status>")) {
                        showToast(getString(R.string.sd_card_removed));
                    } else if (result.contains("<Status>-63</Status>")) {
                        showToast(getString(R.string.sd_card_locked));
                    } else {
                        showToast(getString(R.string.format_fail));
                    }
                }
                break;
                // Finishes whatever status the save reply carries; the 500 ms wait runs on a
                // worker thread so the UI thread is not blocked, and the dialog and finish go back
                // through runOnUiThread.
                case 10: {
                    // close the page shortly after the save command was answered
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        finish();
                                    }
                                });
                            } catch (InterruptedException e) {
                                // If the sleep is interrupted, the page neither hides the dialog
                                // nor finishes.
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
                break;
            }
        }

        // Every failure hides the dialog; a failed save (what 10) closes the page at once so
        // leaving never waits on the camera.
        @Override
        public void onFailed(int what, Response<String> response) {
            hideLoading();
            if (what == 2008 || what == 2028) {
                showToast(getString(R.string.setting_fail));
            } else if (what == 3010) {
                showToast(getString(R.string.format_fail));
            } else if (what == 10) {
                finish();
            }
        }

        @Override
        public void onFinish(int what) {

        }
    };

    /**
     * Used only from clicks, which come after onCreate has created the dialog.
     */
    private void showLoading() {
        loadingDialog.setMessage(getString(R.string.processing));
        loadingDialog.show();
    }

    /**
     * Does nothing when no dialog is showing, so every reply path can call it.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Cancelling the previous toast makes a new message replace the old one instead of queuing
     * behind it.
     */
    private Toast toast;
    private void showToast(String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The switch state is shown only by swapping the background image; the view keeps no checked
     * state of its own.
     */
    private void setSwitchState(View switchView, boolean isOn) {
        switchView.setBackgroundResource(isOn?R.mipmap.btn_switch_on:R.mipmap.btn_switch_off);
    }

    /**
     * Scans the options for the one whose number equals the current code; for example resolution 2
     * with options numbered 0, 1, 2 shows the third option's name. With a null list or no match
     * the label gets null text.
     */
    private void refreshResolution() {
        String text = null;
        List<CameraSetting> list = CCKit.getInstance().getCameraState().getResolutionOptions();
        if (list != null) {
            Iterator<CameraSetting> it = list.iterator();
            while (it.hasNext()) {
                CameraSetting setting = it.next();
                if (setting.getNumber() == CCKit.getInstance().getCameraState().resolution) {
                    text = setting.getName();
                    break;
                }
            }
        }
        curResolutionTv.setText(text);
    }

    /**
     * Same lookup as refreshResolution, but shows getValue instead of getName; the same holds for
     * the refresh methods that follow.
     */
    private void refreshPictureQuality() {
        String text = null;
        List<CameraSetting> list = CCKit.getInstance().getCameraState().getPictureQualityOptions();
        if (list != null) {
            Iterator<CameraSetting> it = list.iterator();
            while (it.hasNext()) {
                CameraSetting setting = it.next();
                if (setting.getNumber() == CCKit.getInstance().getCameraState().pictureQuality) {
                    text = setting.getValue();
                    break;
                }
            }
        }
        curPictureQualityTv.setText(text);
    }

    private void refreshExposure() {
        String text = null;
        List<CameraSetting> list = CCKit.getInstance().getCameraState().getExposureOptions();
        if (list != null) {
            Iterator<CameraSetting> it = list.iterator();
            while (it.hasNext()) {
                CameraSetting setting = it.next();
                if (setting.getNumber() == CCKit.getInstance().getCameraState().exposure) {
                    text = setting.getValue();
                    break;
                }
            }
        }
        curExposureTv.setText(text);
    }

    /**
     * Shows the movie-section value, which reads as translated text only if translateOptions has
     * already rewritten this list.
     */
    private void refreshSection() {
        String text = null;
        List<CameraSetting> list = CCKit.getInstance().getCameraState().getMovieSectionOptions();
        if (list != null) {
            Iterator<CameraSetting> it = list.iterator();
            while (it.hasNext()) {
                CameraSetting setting = it.next();
                if (setting.getNumber() == CCKit.getInstance().getCameraState().movieSection) {
                    text = setting.getValue();
                    break;
                }
            }
        }
        curSectionTv.setText(text);
    }

    private void refreshMicroPhone() {
        String text = null;
        List<CameraSetting> list = CCKit.getInstance().getCameraState().getMicroPhoneOptions();
        if (list != null) {
            Iterator<CameraSetting> it = list.iterator();
            while (it.hasNext()) {
                CameraSetting setting = it.next();
                if (setting.getNumber() == CCKit.getInstance().getCameraState().microPhone) {
                    text = setting.getValue();
                    break;
                }
            }
        }
        curMicroPhoneTv.setText(text);
    }

    /**
     * After translateOptions, the sensitivity values read "1", "2", "3" or the translated off
     * text.
     */
    private void refreshSensitivity() {
        String text = null;
        List<CameraSetting> list = CCKit.getInstance().getCameraState().getSensitivityOptions();
        if (list != null) {
            Iterator<CameraSetting> it = list.iterator();
            while (it.hasNext()) {
                CameraSetting setting = it.next();
                if (setting.getNumber() == CCKit.getInstance().getCameraState().sensitivity) {
                    text = setting.getValue();
                    break;
                }
            }
        }
        curSensitivityTv.setText(text);
    }

    private void refreshFileFormat() {
        String text = null;
        List<CameraSetting> list = CCKit.getInstance().getCameraState().getFileFormatOptions();
        if (list != null) {
            Iterator<CameraSetting> it = list.iterator();
            while (it.hasNext()) {
                CameraSetting setting = it.next();
                if (setting.getNumber() == CCKit.getInstance().getCameraState().fileFormat) {
                    text = setting.getValue();
                    break;
                }
            }
        }
        curFileFormatTv.setText(text);
    }

    /**
     * Reached from loadSettings and from request code 1009 in onActivityResult.
     */
    private void refreshCodingFormat() {
        String text = null;
        List<CameraSetting> list = CCKit.getInstance().getCameraState().getCodingFormatOptions();
        if (list != null) {
            Iterator<CameraSetting> it = list.iterator();
            while (it.hasNext()) {
                CameraSetting setting = it.next();
                if (setting.getNumber() == CCKit.getInstance().getCameraState().codingFormat) {
                    text = setting.getValue();
                    break;
                }
            }
        }
        curCodingFormatTv.setText(text);
    }

    // replaces the raw option values reported by the camera with display text
    public static void translateOptions(Context context) {
        // Movie-section entries are matched by their raw value string; values not listed here are
        // kept as they are.
        List<CameraSetting> list = CCKit.getInstance().getCameraState().getMovieSectionOptions();
        if (list != null) {
            Iterator<CameraSetting> it = list.iterator();
            while (it.hasNext()) {
                CameraSetting setting = it.next();
                String value = setting.getValue();
                if ("OFF".equals(value)) {
                    setting.setValue(context.getString(R.string.recordmode_off));
                } else if ("1MIN".equals(value)) {
                    setting.setValue(context.getString(R.string.recordmode_1min));
                } else if ("2MIN".equals(value)) {
                    setting.setValue(context.getString(R.string.recordmode_2min));
                } else if ("3MIN".equals(value)) {
                    setting.setValue(context.getString(R.string.recordmode_3min));
                } else if ("5MIN".equals(value)) {
                    setting.setValue(context.getString(R.string.recordmode_5min));
                } else if ("10MIN".equals(value)) {
                    setting.setValue(context.getString(R.string.recordmode_10min));
                }
            }
        }
        // Microphone entries are matched by number, not value: number 0 gets the camera text, 1
        // the headphone text, and other numbers are left alone.
        List<CameraSetting> micList = CCKit.getInstance().getCameraState().getMicroPhoneOptions();
        if (micList != null) {
            Iterator<CameraSetting> it = micList.iterator();
            while (it.hasNext()) {
                CameraSetting setting = it.next();
                int number = setting.getNumber();
                if (number == 0) {
                    setting.setValue(context.getString(R.string.micro_phone_camera));
                } else if (number == 1) {
                    setting.setValue(context.getString(R.string.micro_phone_headphone));
                }
            }
        }
        // LOW, MED and HIGH become "1", "2" and "3", and OFF reuses the record-mode off text.
        // Because values are replaced in place, a second call finds no raw strings left in this
        // list or the section list unless a translated text equals one of them.
        List<CameraSetting> sensitivityList = CCKit.getInstance().getCameraState().getSensitivityOptions();
        if (sensitivityList != null) {
            Iterator<CameraSetting> it = sensitivityList.iterator();
            while (it.hasNext()) {
                CameraSetting setting = it.next();
                final String value = setting.getValue();
                if ("OFF".equals(value)) {
                    setting.setValue(context.getString(R.string.recordmode_off));
                } else if ("LOW".equals(value)) {
                    setting.setValue("1");
                } else if ("MED".equals(value)) {
                    setting.setValue("2");
                } else if ("HIGH".equals(value)) {
                    setting.setValue("3");
                }
            }
        }
    }

    /**
     * Reached from both the toolbar back button and the system back key.
     */
    private void saveAndExit() {
        // The null check lets this run even before onCreate has created the dialog.
        if (loadingDialog != null) {
            loadingDialog.setMessage(getString(R.string.saving));
            loadingDialog.show();
        }
        // Leaving the page goes through this save command. The page closes when a reply with
        // what == 10 arrives, or at once when the request fails.
        CameraCommands.sendCommand(10, 3021, responseListener);

    }

    /**
     * Returns the installed versionName of this app, or the empty string if the package lookup
     * throws NameNotFoundException.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String version = "";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
}
