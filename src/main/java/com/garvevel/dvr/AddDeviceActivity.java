/*
 * Connect sets off a chain of two requests, 3035 then 3012, that share one listener and tell each
 * step apart by the what code they were sent with. Each successful reply either sends the next
 * request or, after 3012, saves the device and opens the live view. Any failure closes the
 * progress dialog through showFailure. The live view is started for a result so that its return
 * can close this screen as well.
 */
package com.garvevel.dvr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvevel.cckit.CCKit;
import com.garvevel.model.ParseResult;
import com.garvevel.util.AppLog;
import com.garvevel.util.CameraCommands;
import com.garvevel.util.CameraResponseParser;
import com.garvevel.util.WifiUtil;
import com.summitech.avdeo.R;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import dialog.ButtonDialog;
import dialog.ProgressDialog;

/**
 * Adds the camera. The user joins the camera's Wi-Fi in the system settings; Connect then asks the
 * camera whether it answers (3035) and who it is (3012: firmware, serial number, MAC address and
 * Wi-Fi name), keeps the device in "myPref" (ssid, sn, macAddr, add) and opens the live view.
 */
public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Lets onActivityResult tell the live view's return apart from other results.
     */
    private final int liveViewRequestCode = 1;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);

        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.add_device));
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.btn_join_wifi).setOnClickListener(this);
        findViewById(R.id.btn_connect_device).setOnClickListener(this);
        findViewById(R.id.txt_help_connect).setOnClickListener(this);
        loadingDialog = new ProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.btn_join_wifi:
                WifiUtil.openWifiSettings(this);
                break;
            case R.id.txt_help_connect:
                startActivity(new Intent(this, HelpConnectActivity.class));
                break;
            case R.id.btn_connect_device:
                loadingDialog.setMessage(getString(R.string.connecting_device));
                loadingDialog.show();
                CameraCommands.sendCommand(3035, 3035, responseListener);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The live view returns result code 3036 once the user disconnected: back to home.
        if (requestCode == liveViewRequestCode && data != null && data.getIntExtra("resultCode", 0) == 3036) {
            finish();
        }
    }

    /**
     * Both steps use this listener. A step counts as passed only when the reply parses and its
     * status is "0".
     */
    private final OnResponseListener<String> responseListener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            AppLog.debug("AddDevice onSucceed what:" + what + ", result:\n" + response.get());
            ParseResult result = CameraResponseParser.parseResponse(response.get());
            // A reply that can't be parsed or that has any other status ends the chain, at either
            // step.
            if (result == null || !"0".equals(result.status)) {
                showFailure();
            } else if (what == 3035) {
                // The link is marked up before the 3012 request is sent, so that request already
                // runs with CCKit connected.
                CCKit.getInstance().setConnected(true);
                CameraCommands.sendCommand(3012, 3012, responseListener);
            } else if (what == 3012) {
                // apply() writes in the background. The values come from the 3012 reply, and "add"
                // records that a device was added.
                getSharedPreferences("myPref", MODE_PRIVATE).edit()
                        .putString("ssid", result.ssid)
                        .putString("sn", result.getSn())
                        .putString("macAddr", result.getMacAddr())
                        .putBoolean("add", true)
                        .apply();
                loadingDialog.dismiss();
                // The progress dialog is closed before the live view covers this screen.
                startActivityForResult(new Intent(AddDeviceActivity.this, LiveView3Activity.class), liveViewRequestCode);
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            AppLog.error("AddDevice onFailed what:" + what + ", " + response.getException().getMessage());
            showFailure();
        }

        @Override
        public void onFinish(int what) {
        }
    };

    /**
     * A reply can arrive after the user has left this screen. The isFinishing check keeps the
     * dialog from opening on a window that is closing.
     */
    private void showFailure() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (!isFinishing()) {
            new ButtonDialog(this, getString(R.string.connect_device_fail)).show();
        }
    }
}
