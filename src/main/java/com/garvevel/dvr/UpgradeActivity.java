/*
 * Runs a device firmware upgrade as a state machine kept in the status field. The phone turns WiFi
 * off so it can reach the update server over mobile data, asks the server for a newer version and
 * downloads the image to local storage. It then turns WiFi back on, rejoins the device's network
 * and posts the image to the device over HTTP. Network broadcasts delivered to onConnectionChanged
 * drive the switches between networks, while device command replies reach responseCallback by
 * their what codes. Worker threads report progress and results to UpgradeHandler on the main
 * thread, and cancelling or failing the server check or download sets status to 0 and calls
 * reconnectDevice.
 */
package com.garvevel.dvr;

import dialog.ButtonDialog;
import dialog.ProgressBarDialog;
import dialog.ProgressDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garvevel.callback.ResponseListenerAdapter;
import com.garvevel.cckit.CCKit;
import com.garvevel.cckit.StoragePaths;
import com.garvevel.model.ParseResult;
import com.garvevel.util.AppLog;
import com.garvevel.util.CameraCommands;
import com.garvevel.util.CameraResponseParser;
import com.garvevel.util.WifiUtil;
import com.garvevel.utils.ConnectionChangeReceiver;
import com.garvevel.utils.ConnectionChangeReceiver.ReceiveListener;
import com.summitech.avdeo.R;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.tools.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 固件升级
 */
public class UpgradeActivity extends BaseActivity implements View.OnClickListener, ReceiveListener {

    /** 固件服务器地址 */
    private static String URL_FW_SERVER;

    private TextView versionText;
    private ProgressDialog loadingDialog;
    private ButtonDialog alertDialog;
    /**
     * Last path segment of the server's firmware URL. It names the file under
     * StoragePaths.localBinDir that the download writes, that both uploads read and that the
     * success and failure handlers delete.
     */
    private String fileName = null;
    private ProgressBarDialog progressDialog;
    /**
     * Created lazily in the confirm-dialog callbacks on the main thread. Worker threads and OkHttp
     * callbacks post to it, so it has to exist before any download or upload starts.
     */
    private UpgradeHandler handler;
    /**
     * Non-null while the network broadcast receiver is registered, and every unregister below also
     * sets it back to null. That is what lets reconnectDevice register it again.
     */
    private ConnectionChangeReceiver receiver;
    /**
     * The device's WiFi name read from preferences. It is compared both bare and wrapped in double
     * quotes, because Android reports configured SSIDs in quotes.
     */
    private String ssid;
    private String version;
    /**
     * Set when a mobile connection arrives while status is 1. The 15-second timeout posted in
     * onClick only alerts while this is still false.
     */
    private boolean networkReady = false;
    /**
     * True once the user accepts the download. The reply with what 0 uses it to decide whether
     * rejoining the device should start the upload or just end the flow.
     */
    private boolean upgradeConfirmed = false;
    /** 升级所处的状态*/
    private int status = -1;
    /**
     * The three progress format strings are loaded on first use by updateProgress, and each takes
     * the percentage as its argument.
     */
    private String downloadingText = null;
    private String uploadingText = null;
    private String upgradingText = null;
    private OkHttpClient mOkHttpClient;
    private int idleCount = 0;
    /**
     * Retries of the server version request so far. It is reset to 0 before each fresh check, and
     * checkServerVersion stops retrying once it reaches 2.
     */
    private int retryCount = 0;
    /**
     * Records which rule in onCreate built URL_FW_SERVER: false for a matched version string, true
     * for the ID path or the default.
     */
    private boolean customUrlEnabled = true;

    /**
     * Handles device command replies by their what code. These codes must match the ones passed to
     * CameraCommands and to responseCallback.onFailed, and replies with any other code are only
     * logged.
     */
    private ResponseListenerAdapter<String> responseCallback = new ResponseListenerAdapter<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            int responseCode = response.getHeaders().getResponseCode();// 服务器响应码
            String result = response.get();// 响应结果
            long time = response.getNetworkMillis();// 请求花费的时间
            AppLog.info("UpgradeActivity", "onSucceed what:" + what + ", responseCode:" + responseCode + ", headResult:" + String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, time) + ", result:\n" + result);
            // Reply to the version query: the parsed string replaces the version read from the
            // device state in onCreate.
            if (what == 3012) {
                ParseResult pr = CameraResponseParser.parseResponse(result);
                version = pr.getStrValue();
                versionText.setText(version);// 获取当前固件版本成功
                hideLoading();
            } else if (what == 20) {// 固件升级确认
                hideLoading();
                if (!handleUpgradeInfo(result)) {// 服务器无新版本时返回 false
                    showAlert(getString(R.string.firmware_latest_already), new ButtonDialog.SingleButtonListener() {
                        @Override
                        public void onSingleClick(DialogInterface dialog) {
                            upgradeConfirmed = false;
                            status = 0;
                            reconnectDevice();// 恢复原网络
                        }
                    });
                }
            } else if (what == 3035) {
                // 3035 is sent after rejoining the device's WiFi. Once the device answers, command
                // 2001 goes out with what 0, so its reply lands in the branch below.
                CCKit.getInstance().setConnected(true);
                CameraCommands.sendCommandWithParam(0, 2001, 0, responseCallback);
            } else if (what == 0) {
                // Rejoin finished, and status returns to -1 so a back press can finish the
                // activity. If the user had accepted an upgrade, status becomes 4 instead and the
                // HttpURLConnection upload starts.
                status = -1;
                if (!upgradeConfirmed) {
                    hideLoading();
                } else {
                    status = 4;
                    hideLoading();
                    uploadFirmwareRaw();
                }
            } else if (what == 3026) {
                // A reply with what 3026 starts the OkHttp multipart upload rather than the
                // HttpURLConnection one.
                status = 4;
                hideLoading();
                uploadFirmware();
            }
        }

        @Override
        public void onFailed(int what, Response response) {
            // Loading is hidden on any failure. Only the version query, the server check and 3035
            // get further handling.
            hideLoading();
            if (what == 3012) {
                showAlert(getString(R.string.response_fail), null);
            } else if (what == 20) {
                showAlert(getString(R.string.firmware_latest_already), new ButtonDialog.SingleButtonListener() {// 服务器查询结果为空，设备内的版本可能是最新版
                    @Override
                    public void onSingleClick(DialogInterface dialog) {
                        upgradeConfirmed = false;
                        status = 0;
                        reconnectDevice();// 恢复原网络
                    }
                });
            } else if (what == 3035) {
                // If the device does not answer 3035, reconnectDevice registers the receiver
                // again. Status is still 2, so the next WiFi broadcast repeats the SSID check.
                reconnectDevice();// 恢复原网络
            }
        }
    };
    /**
     * Last percentage computed by the download or upload loops, written from worker threads.
     * pollTask keeps counting up from it.
     */
    private int progress = 0;
    /** 定时刷新固件升级进度 */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the handler, and every post of this task in UpgradeHandler comes right after
            // status is set to 6 or 7, so a result is handled on the first tick. Otherwise it
            // counts once a second up to 99, holds 99 for 20 seconds and reports failure at 100.
            // For example, 98 becomes 99, the dialog shows 99 and the next tick, 20 s later,
            // reaches 100.
            progress++;
            if (status == 6) {
                onUpgradeSuccess();
            } else if (status == 7) {
                onUpgradeFailure();
            } else if (progress < 99) {
                updateProgress(progress);
                handler.postDelayed(this, 1000);
            } else if (progress == 99) {
                updateProgress(progress);
                handler.postDelayed(this, 20000);
            } else if (progress == 100) {
                onUpgradeFailure();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        TextView titleText = findViewById(R.id.toolbar_title);
        titleText.setText(getString(R.string.firmware_upgrade));
        versionText = findViewById(R.id.txt_version);
        findViewById(R.id.left_btn).setOnClickListener(this);// 返回
        findViewById(R.id.layout_upgrade).setOnClickListener(this);// 固件升级

        // ssid stays null when the key is absent from this preferences file.
        SharedPreferences sp = getSharedPreferences("myPref", MODE_PRIVATE);
        ssid = sp.getString("ssid", null);// 获取设备 wifi 名
        // Version as held in the device state; the rules below choose the server path from it.
        version = CCKit.getInstance().getCameraState().getVersion();// 获取设备固件版本号
        versionText.setText(version);

        // The firmware server's address; the system property "ota.url" replaces it (the server stand-in).
        String otaServer = System.getProperty("ota.url", "https://ota.firmware.example/FirmwareOTA");
        // Default server URL, kept unless a rule below replaces it. The field is static, so the
        // background checks read whatever the last onCreate stored.
        URL_FW_SERVER = otaServer;
        // Null until the camera's 3012 reply gave the version: then no rule matches.
        switch (version == null ? "" : version) {
            // Each listed version string gets its own fixed path under the server; the first case,
            // for example, yields otaServer plus "/001/001".
            case "FC-C029 V2.703":
                URL_FW_SERVER = otaServer + "/001/001";
                customUrlEnabled = false;
                break;
            case "FC-C029 V2.704":
                URL_FW_SERVER = otaServer + "/001/002";
                customUrlEnabled = false;
                break;
            case "FC-C029 V2.705":
                URL_FW_SERVER = otaServer + "/001/003";
                customUrlEnabled = false;
                break;
            case "FC-C029 V2.706":
                URL_FW_SERVER = otaServer + "/001/004";
                customUrlEnabled = false;
                break;
            case "FC-C029 V2.708":
                URL_FW_SERVER = otaServer + "/001/005";
                customUrlEnabled = false;
                break;
            case "FC-C029 V2.709":
                URL_FW_SERVER = otaServer + "/001/006";
                customUrlEnabled = false;
                break;
        }

        String customID = CCKit.getInstance().getCameraState().getCustomId();
        String modelID = CCKit.getInstance().getCameraState().getModelId();
        // Both IDs present overrides any version rule: customID "A" and modelID "B" give otaServer
        // + "/A/B". If either is null, the earlier URL stays.
        if (customID != null && modelID != null) {
            URL_FW_SERVER = otaServer + "/" + customID + "/" + modelID;
            customUrlEnabled = true;
        }

        AppLog.info("customID : " + customID + " , modelID :" + modelID);
        AppLog.info("URL_FW_SERVER : " + URL_FW_SERVER);
    }// #onCreate

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:// 返回按钮
                exitUpgrade();
                break;
            case R.id.layout_upgrade:// 固件升级
                // 判断SD卡状态
                int sdStatus = CCKit.getInstance().getCameraState().getSdStatus();
                // Codes that block the upgrade show their own alert inside checkSdStatus, so only
                // the return is needed here.
                if (!checkSdStatus(sdStatus)) {// 判断SD卡状态
                    return;
                }

                // Command 2015 goes out before the dialog. Its reply matches no branch of
                // responseCallback, so a success is only logged.
                CameraCommands.sendCommandWithParam(2015, 2015, 0, responseCallback);
                alertDialog = new ButtonDialog(this, null, getString(R.string.upgrade_need_network), getString(R.string.cancel), getString(R.string.ok));
                alertDialog.setCancelable(false);
                alertDialog.setMultiListener(new ButtonDialog.ButtonClickListener() {// 升级固件前需要确认升级
                    @Override
                    public void onRightClick(DialogInterface dialog) {
                        // Order matters here. The handler must exist before postDelayed, and
                        // status must be 1 before WiFi is turned off, so the broadcasts that
                        // follow take the mobile-data branch of onConnectionChanged.
                        showLoading(getString(R.string.processing));
                        networkReady = false;
                        CCKit.getInstance().setConnected(false);
                        if (handler == null) {
                            handler = new UpgradeHandler(UpgradeActivity.this);
                        }
                        // 15-second watchdog: if no mobile connection has arrived by then, the
                        // user is told and the phone is sent back to the device's WiFi.
                        // networkReady keeps it from alerting once mobile data is up.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!networkReady) {// 若15秒后仍无可用的4G网络
                                    hideLoading();
                                    showAlert(getString(R.string.none_network), new ButtonDialog.SingleButtonListener() {
                                        @Override
                                        public void onSingleClick(DialogInterface dialog) {
                                            upgradeConfirmed = false;
                                            status = 0;
                                            reconnectDevice();// 恢复原网络
                                        }
                                    });
                                }
                            }
                        }, 15000);

                        status = 1;// 切换网络
                        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        // With WiFi off the phone can fall back to mobile data, which the server
                        // check needs.
                        wifiMgr.setWifiEnabled(false);
                        AppLog.info("UpgradeActivity", "关闭WiFi");
                        // Registered only when not already listening. onConnectionChanged
                        // unregisters it once a mobile connection appears.
                        if (receiver == null) {
                            receiver = new ConnectionChangeReceiver();
                            receiver.setListener(UpgradeActivity.this);
                            // 注册网络变化BroadcastReceiver
                            IntentFilter filter = new IntentFilter();
                            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                            registerReceiver(receiver, filter);
                        }
                    }

                    @Override
                    public void onLeftClick(DialogInterface dialog) {
                    }
                });
                alertDialog.show();
                break;
        }
    }// #onClick

    @Override
    public void onBackPressed() {
        exitUpgrade();
    }

    /**
     * 退出固件升级 Activity
     */
    private void exitUpgrade() {
        if (receiver != null) {// 当前正在切换WiFi
            receiver.setListener(null);
            unregisterReceiver(receiver);
            receiver = null;
        }
        AppLog.debug("status = " + status);
        // Any status other than -1 means the phone may be off the device's WiFi, so back restores
        // the connection instead of closing. Once the rejoin sets status to -1, a later back press
        // finishes the activity.
        if (status != -1) {
            upgradeConfirmed = false;
            status = 0;
            reconnectDevice();// 恢复原网络
        } else {
            finish();
        }
    }

    /**
     * 回到首页
     */
    private void backToMain() {
        dismissAlert();
        hideLoading();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 检查 SD 卡状态
     */
    private boolean checkSdStatus(int status) {
        // Codes not listed below, such as 1 and 3028, pass; only the rejected codes show an alert.
        boolean result = true;
        String msg = null;
        AppLog.info("status == " + status);
        switch (status) {
            case 0:// 无卡
                msg = getString(R.string.sd_card_removed);
                result = false;
                break;
            case 1:// 正在初始化sd卡
                break;
            case 2:// SD卡已被上锁
                msg = getString(R.string.sd_card_locked);
                result = false;
                break;
            case 3024:// SD卡故障
                msg = getString(R.string.sd_card_err);
                result = false;
                break;
            case 3025:// SD卡格式未知
                msg = getString(R.string.sd_card_unknown_format);
                result = false;
                break;
            case 3026:// SD卡未格式化
                msg = getString(R.string.sd_card_unformat);
                result = false;
                break;
            case 3027:// SD卡未初始化
                msg = getString(R.string.sd_card_not_init);
                result = false;
                break;
            case 3028:// SD卡初始化成功
                msg = getString(R.string.sd_card_init_suc);
                break;
            case 3029:// 卡已满
                msg = getString(R.string.sd_card_full);
                result = false;
                break;
        }
        if (!result) {
            showAlert(msg, null);
        }
        return result;
    }

    /**
     * 处理服务器返回的升级信息
     */
    private boolean handleUpgradeInfo(String result) {
        // Returns false only when the reply has no usable version and fwurl, which includes a
        // reply that is not valid JSON. True means a dialog was shown, either "already latest" or
        // the upgrade offer.
        AppLog.info("upgradeConfirm result:" + result);
        String upgradeVer = null;
        String fileUrl = null;
        try {
            JSONObject json = new JSONObject(result);
            // A field holding the literal text null counts as absent, like a missing key, and both
            // fields must be present. For example, {"version":"V2","fwurl":"null"} is treated as
            // no update.
            if (json.has("version") && !json.getString("version").equals("null") && json.has("fwurl") && !json.getString("fwurl").equals("null")) {// 有新版本
                upgradeVer = json.getString("version");// 服务器有更新
                fileUrl = json.getString("fwurl");
            } else {
                upgradeVer = null;// 服务器无更新
                fileUrl = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (upgradeVer != null) {// 有新版本
            /** 查询到最新版本跟设备的版本号相同，跳过固件升级*/
            if(upgradeVer.equalsIgnoreCase(version)){
                showAlert(getString(R.string.firmware_latest_already), new ButtonDialog.SingleButtonListener() {// 查询到最新版本跟设备的版本号相同
                    @Override
                    public void onSingleClick(DialogInterface dialog) {
                        upgradeConfirmed = false;
                        status = 0;
                        reconnectDevice();// 恢复原网络
                    }
                });
                return true;
            }
            /** 升级流程 */
            alertDialog = new ButtonDialog(this, null, String.format(getString(R.string.firmware_latest), upgradeVer), getString(R.string.cancel), getString(R.string.ok));
            alertDialog.setCancelable(false);
            final String downloadUrl = fileUrl;
            alertDialog.setMultiListener(new ButtonDialog.ButtonClickListener() {// 升级固件前需要确认升级
                @Override
                public void onRightClick(DialogInterface dialog) {
                    upgradeConfirmed = true;
                    if (handler == null) {
                        handler = new UpgradeHandler(UpgradeActivity.this);
                    }

                    AppLog.info("UpgradeActivity", "正在下载固件");
                    // Status 3 selects the download text in updateProgress.
                    status = 3;

                    if (downloadUrl != null) {
                        // The file name is the URL's last path segment: a URL ending in
                        // /fw/abc.bin stores abc.bin.
                        int position = downloadUrl.lastIndexOf("/");
                        fileName = downloadUrl.substring(position + 1);
                    }
                    downloadFirmware(downloadUrl, fileName);// 下载固件
                }

                @Override
                public void onLeftClick(DialogInterface dialog) {
                    // Cancelling the offer goes back to the device's WiFi without downloading;
                    // with upgradeConfirmed false, the rejoin then just ends the flow.
                    upgradeConfirmed = false;
                    status = 0;
                    reconnectDevice();
                }
            });
            alertDialog.show();
        } else {// 服务器无更新
            return false;
        }
        return true;
    }

    /**
     * 网络变化监听
     */
    @Override
    public void onConnectionChanged(Context context, Intent intent) {
        // Status 1 means WiFi was just turned off for the server check. Every other status is the
        // return trip to the device's WiFi.
        if(status == 1){
            // register(-1) runs on every broadcast in this phase, before the network type is
            // known.
            CCKit.getInstance().register(-1);
            NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // Only a mobile connection moves the flow on. Other network types are ignored while
            // waiting, leaving the 15-second watchdog to fire.
            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {// 当前为移动网络
                networkReady = true;
                handler.removeCallbacks(null);
                AppLog.info("UpgradeActivity", "4G网络可用");

                if (receiver != null) {
                    receiver.setListener(null);
                    unregisterReceiver(receiver);
                    receiver = null;
                }

                // 获取服务器的版本信息 并处理版本升级、下载、上传更新固件过程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Waits 2 s off the main thread for the mobile link to settle, then starts
                        // a fresh check with the retry counter at 0.
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        retryCount = 0;
                        checkServerVersion(URL_FW_SERVER);// 查询服务器版本接口
                    }
                }).start();
            }

        } else {
            // On the return trip nothing happens until WiFi reports itself enabled.
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr.isWifiEnabled()) {// WiFi 已打开状态
                // Status 0 (cancel or failure) and status 4 (download done) start the rejoin by
                // moving to 2 and asking for the device's network. Later broadcasts in status 2
                // check whether it worked.
                if (status == 0 || status == 4) {
                    status = 2;
                    reconnectWifi();// 重新连接设备 wifi
                } else if (status == 2) {
                    // From API 26 the check uses WifiUtil.isRouterConnected; older versions
                    // compare the SSID carried in the broadcast.
                    if (Build.VERSION.SDK_INT >= 26) {
                        if (WifiUtil.isRouterConnected(this)) {
                            AppLog.info("连接成功");
                            if (receiver != null) {
                                receiver.setListener(null);
                                unregisterReceiver(receiver);
                                receiver = null;
                            }
                            // 延迟等待连接稳定后再重新注册设备
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // After 2 s the device connection is registered again and 3035
                                    // is sent, and its reply continues the flow in
                                    // responseCallback.
                                    try {
                                        Thread.sleep(2000);
                                        CCKit.getInstance().register(1);
                                        CameraCommands.sendCommand(3035, 3035, responseCallback);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();

                        } else {
                            AppLog.info("############################Reconnect############################");
                            // Not yet on the device's network, so ask again; each broadcast in
                            // status 2 repeats this until the check passes.
                            reconnectWifi();
                        }
                    } else {
                        NetworkInfo.State state = null;
                        WifiInfo wi = null;
                        // EXTRA_WIFI_INFO is only carried by network-state broadcasts. A CONNECTED
                        // broadcast without it falls into the else branch below and triggers
                        // reconnectWifi.
                        NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                        wi = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        if (netInfo != null) {
                            state = netInfo.getState();
                        }
                        AppLog.info("onReceive state:" + state + ", ssid:" + (wi == null ? null : wi.getSSID()));
                        // Broadcasts whose state is not CONNECTED are ignored.
                        if (state == NetworkInfo.State.CONNECTED) {
                            // Android reports SSIDs in double quotes, so both the bare and the
                            // quoted form of the saved name match.
                            if (wi != null && wi.getSSID() != null && (wi.getSSID().equals(ssid) || wi.getSSID().equals("\"" + ssid + "\""))) {
                                AppLog.info("连接成功");
                                if (receiver != null) {
                                    receiver.setListener(null);
                                    unregisterReceiver(receiver);
                                    receiver = null;
                                }

                                // 延迟等待连接稳定后再重新注册设备
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(2000);
                                            CCKit.getInstance().register(1);
                                            CameraCommands.sendCommand(3035, 3035, responseCallback);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();

                                        }

                                    }
                                }).start();

                            } else {// 连接成功但不是指定的wifi
                                AppLog.info("############################Reconnect############################");
                                reconnectWifi();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * 显示加载框
     */
    private void showLoading(String msg) {
        // A single non-cancelable dialog is reused; later calls only replace its text.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    /**
     * 隐藏加载框
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 添加alert框
     */
    private void showAlert(String msg, ButtonDialog.SingleButtonListener listener) {
        // Only one alert is kept: an open one is dismissed and the field is replaced, so the
        // newest alert and its listener take over.
        if (alertDialog != null && alertDialog.isShowing() && !isFinishing()) {
            alertDialog.dismiss();
        }
        alertDialog = new ButtonDialog(this, msg);
        alertDialog.setCancelable(false);
        alertDialog.setSingleListener(listener);
        alertDialog.show();
    }

    /**
     * 删除alert框
     */
    private void dismissAlert() {
        if (alertDialog != null && alertDialog.isShowing() && !isFinishing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * 更新升级进度
     */
    private void updateProgress(int progress) {
        // Picks the text by status: 3 for download, 4 for upload, 5 or 6 for upgrading, and any
        // other status leaves msg null. For example, status 4 with progress 37 formats the upload
        // string with 37.
        String msg = null;
        if (status == 3) {
            if (downloadingText == null) {
                downloadingText = getString(R.string.downloading_firmware);
            }
            msg = String.format(downloadingText, progress);// 下载进度
        } else if (status == 4) {
            if (uploadingText == null) {
                uploadingText = getString(R.string.uploading_firmware);
            }
            msg = String.format(uploadingText, progress);// 上传进度
        } else if (status == 5 || status == 6) {
            if (upgradingText == null) {
                upgradingText = getString(R.string.upgrading);
            }
            msg = String.format(upgradingText, progress);// 进度条更新
        }
        // The progress dialog is created once and kept. It is shown only if it is not already
        // visible, so repeated calls just update it.
        if (progressDialog == null) {
            progressDialog = new ProgressBarDialog(this, R.style.CustomDialog);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessageAndProgress(msg, progress);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 结束进度条
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 连接设备
     */
    private void reconnectDevice() {
        // Clears any progress bar, shows the reconnecting message and turns WiFi on. The choice of
        // network happens in onConnectionChanged once WiFi reports enabled.
        dismissProgress();
        showLoading(getString(R.string.reconnecting_dev));
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiMgr.isWifiEnabled()) {
            wifiMgr.setWifiEnabled(true);
        }

        AppLog.info("UpgradeActivity", "重新连接设备");
        // This registration also listens for WIFI_STATE_CHANGED, so the WiFi-enabled event itself
        // reaches onConnectionChanged; a receiver that is already registered is kept as it is.
        if (receiver == null) {// 进入重置连接流程
            receiver = new ConnectionChangeReceiver();
            receiver.setListener(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

            registerReceiver(receiver, filter);
        }
    }

    /**
     * 下载固件
     */
    private void downloadFirmware(final String url, final String fileName) {
        // Must be called on the main thread, because updateProgress(0) touches dialogs before the
        // worker starts.
        updateProgress(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long downloadSize = 0, fileSize;
                int lastOffset = 0, offset;
                File targetFile = null;
                boolean completed = false;

                // 通过url读取并下载固件
                URL u;
                URLConnection urlConnection;
                BufferedInputStream bis = null;
                FileOutputStream fos = null;
                byte[] buffer = null;
                try {
                    targetFile = new File(StoragePaths.localBinDir, fileName);
                    // The old file is removed first because the stream below opens in append mode.
                    // Without this, a second download would add to the old bytes.
                    if (targetFile.exists()) {// 删除之前的文件，重新下载
                        targetFile.delete();
                    }
                    u = new URL(url);
                    urlConnection = u.openConnection();
                    urlConnection.connect();
                    // getContentLength returns -1 when the server sends no length.
                    fileSize = urlConnection.getContentLength();
                    bis = new BufferedInputStream(u.openStream(), 8192);
                    fos = new FileOutputStream(targetFile, true);
                    buffer = new byte[1024];
                    int len;
                    while ((len = bis.read(buffer)) != -1) {
                        // 显示下载进度
                        downloadSize += len;
                        fos.write(buffer, 0, len);

                        // Percentage of bytes received so far; for example, 3000 of 60000 bytes
                        // gives 5.
                        progress = (int) (downloadSize * 100 / fileSize);
                        AppLog.info("UpgradeActivity", "1. 下载进度:" + progress);
                        offset = progress;
                        // Throttles messages: below 5 every whole step is sent, and above that
                        // only jumps of more than 5. Starting from lastOffset 4, progress 5 to 9
                        // is skipped and 10 is sent.
                        if ((offset - lastOffset >= 1 && offset < 5) || (offset - lastOffset > 5)) {// 刷新进度
                            lastOffset = offset;
                            AppLog.info("UpgradeActivity", "2. 更新进度:" + progress);
                            Message msg = handler.obtainMessage();
                            msg.what = 21;
                            msg.arg1 = progress;
                            msg.sendToTarget();
                        }
                    }
                    fos.flush();
                    // An unknown length (-1) counts as complete whenever reading ended without an
                    // exception. Otherwise every expected byte must have arrived.
                    completed = fileSize < 0 || downloadSize == fileSize;

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(fos);
                    IOUtils.closeQuietly(bis);
                }
                // On failure the partial file is deleted, and the alert, whose button leads back
                // to the device's WiFi, is shown on the UI thread.
                if (!completed) {
                    AppLog.info("UpgradeActivity", "下载失败");
                    if (targetFile != null && targetFile.exists()) {
                        targetFile.delete();
                    }
                    UpgradeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            showAlert(getString(R.string.request_fail), new ButtonDialog.SingleButtonListener() {
                                @Override
                                public void onSingleClick(DialogInterface dialog) {
                                    upgradeConfirmed = false;
                                    status = 0;
                                    reconnectDevice();// 恢复原网络
                                }
                            });
                        }
                    });
                    return;
                }
                AppLog.info("UpgradeActivity", "下载完成");
                // Message 22 moves on to rejoining the device for the upload.
                handler.sendEmptyMessage(22);
            }
        }).start();
    }

    /**
     * 上传固件
     */
    private void uploadFirmware() {
        // Message 23 with 0 switches the dialog to the upload text at 0; status is already 4 from
        // the caller.
        Message msg = handler.obtainMessage();
        msg.what = 23;
        msg.arg1 = 0;
        msg.sendToTarget();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLog.info("UpgradeActivity", "准备上传固件");
                    File file = new File(StoragePaths.localBinDir, fileName);
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    builder.setType(MultipartBody.FORM);

                    // Form field "file" carries the whole image. createFileBody streams it and
                    // reports progress while OkHttp writes it.
                    builder.addFormDataPart("file", file.getName(), createFileBody(MediaType.parse("application/octet-stream"), file));

                    // Posted to the device's fixed address. OkHttp does not throw on error status
                    // codes, so any response that arrives sends 24, while an IOException,
                    // including one rethrown by createFileBody, sends 25.
                    Request httpRequest = new Request.Builder().url("http://192.168.1.254").post(builder.build()).build();
                    okhttp3.Response httpResponse = getHttpClient().newCall(httpRequest).execute();
                    Log.i("UpgradeActivity", "mOkHttpClient response:\n" + httpResponse.body().string());
                    handler.sendEmptyMessage(24);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(25);
                }
            }
        }).start();
    }

    /**
     * 通过 HttpURLConnection 上传固件
     */
    private void uploadFirmwareRaw() {
        Message msg = handler.obtainMessage();
        msg.what = 23;
        msg.arg1 = 0;
        msg.sendToTarget();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The multipart body is written by hand: a random UUID is the boundary, and a
                // header part names the field uploadfile before the raw file bytes.
                String BOUNDARY = UUID.randomUUID().toString();
                String PREFIX = "--";
                String LINE_END = "\r\n";
                HttpURLConnection con = null;
                InputStreamReader isr = null;
                OutputStream out = null;
                DataInputStream in = null;
                try {
                    URL url = new URL("http://192.168.1.254");
                    AppLog.info("url = " + url.toString());
                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("POST");
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("connection", "keep-alive");
                    con.setRequestProperty("Charsert", "UTF-8");
                    con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

                    File file = new File(StoragePaths.localBinDir, fileName);
                    long fileSize = file.length();
                    long uploadingSize = 0;
                    int lastOffset = 0, offset;
                    out = con.getOutputStream();

                    StringBuffer sb = new StringBuffer();
                    sb.append(PREFIX + BOUNDARY + LINE_END);

                    sb.append("Content-Disposition: form-data; name=\"uploadfile\";"
                            + " filename=\"" + file.getName() + "\"" + LINE_END);
                    sb.append("Content-Type: application/octet-stream; charset=" + "utf-8" + LINE_END);
                    sb.append(LINE_END);

                    out.write(sb.toString().getBytes());
                    in = new DataInputStream(new FileInputStream(
                        file));
                    int bytes = 0;
                    byte[] bufferOut = new byte[2048];
                    while ((bytes = in.read(bufferOut)) != -1) {
                        out.write(bufferOut, 0, bytes);
                        uploadingSize += bytes;
                        // Progress uses file.length(); for example, 4096 of 40960 bytes gives 10.
                        progress = (int) (uploadingSize * 100 / fileSize);
                        AppLog.info("UpgradeActivity", "1. 上传固件:" + progress);

                        offset = progress;
                        // Same throttling as the download, except that above 5 a jump of more than
                        // 3 is enough.
                        if ((offset - lastOffset >= 1 && offset < 5) || (offset - lastOffset > 3)) {// 刷新进度
                            lastOffset = offset;
                            AppLog.info("UpgradeActivity", "2. 上传进度:" + progress);
                            Message msg = handler.obtainMessage();
                            msg.what = 23;
                            msg.arg1 = progress;
                            msg.sendToTarget();
                        }
                    }
                    // Closing the output ends the request body, and getResponseCode then waits for
                    // the device's answer.
                    in.close();
                    out.flush();
                    out.close();

                    int code = con.getResponseCode();
                    AppLog.warn("response code:" + code);
                    // getInputStream throws for status codes of 400 and up, which lands in the
                    // catch and sends 27. Any other answer is logged and sends 26.
                    isr = new InputStreamReader(con.getInputStream());
                    BufferedReader buffer = new BufferedReader(isr);
                    StringBuilder builder = new StringBuilder();
                    String line = null;
                    while ((line = buffer.readLine()) != null) {
                        builder.append(line);
                    }
                    AppLog.warn("buffer : " + builder.toString());
                    handler.sendEmptyMessage(26);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(27);
                } finally {
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(out);
                    if (con != null) con.disconnect();
                    if (isr != null) {
                        try {
                            isr.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 查询服务器最新固件版本信息
     * @param url
     */
    private void checkServerVersion(String url) {
        // Asynchronous GET whose callbacks run on OkHttp's threads, which is why UI work is moved
        // over with runOnUiThread.
        Request httpRequest = new Request.Builder().url(url).build();

        //new call and enqueue
        Call call = getHttpClient().newCall(httpRequest);
        AppLog.info("UpgradeActivity", "OkHttp enqueue request1");
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                e.printStackTrace();
                AppLog.info("OkHttp onFailure:" + retryCount);

                // Up to two retries 2 s apart, so at most three requests per check. retryCount is
                // only reset by a new check started from onConnectionChanged.
                if (retryCount < 2) {
                    retryCount++;
                    // 重新获取服务器的版本信息
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            checkServerVersion(URL_FW_SERVER);// 查询服务器版本接口
                        }
                    }).start();
                } else {
                    UpgradeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlert(getString(R.string.request_fail), new ButtonDialog.SingleButtonListener() {
                                @Override
                                public void onSingleClick(DialogInterface dialog) {
                                    upgradeConfirmed = false;
                                    status = 0;
                                    reconnectDevice();// 恢复原网络
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                AppLog.info("OkHttp onResponse1");
                // The body is read here, off the UI thread, and handed over only as a string.
                final String body = response.body().string();
                UpgradeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!handleUpgradeInfo(body)) {// 服务器无更新: the "latest already" alert of what 20
                            responseCallback.onFailed(20, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * One client with 120-second connect, read and write timeouts. It is built on first use and
     * shared by the server check, the OkHttp upload and the 3013 command.
     */
    private OkHttpClient getHttpClient() {
        if (mOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS);
            mOkHttpClient = builder.build();
        }
        return mOkHttpClient;
    }

    /**
     * 启用指定ssid的WiFi
     */
    private void reconnectWifi() {
        // Enables the first saved configuration whose SSID equals ssid, bare or quoted; passing
        // true to enableNetwork disables the other saved networks. If the list is null or nothing
        // matches, nothing happens, and later broadcasts in status 2 call this again.
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> cfgList = wifiMgr.getConfiguredNetworks();
        if (cfgList != null) {// 获取手机中的WiFi配置
            for (WifiConfiguration cfg : cfgList) {
                AppLog.info("reconnect ssid:" + cfg.SSID + ", devWifi:" + ssid);
                if (cfg.SSID == null) {
                    continue;
                }
                if (cfg.SSID.equals(ssid) || cfg.SSID.equals("\"" + ssid + "\"")) {
                    AppLog.info("enable reconnect ssid:" + cfg.SSID);
                    wifiMgr.enableNetwork(cfg.networkId, true);
                    break;
                }
            }
        }
    }

    /**
     * 固件升级成功处理
     */
    private void onUpgradeSuccess() {
        // Stops polling, closes every dialog and deletes the downloaded image before showing the
        // result. The alert's button returns to MainActivity.
        handler.removeCallbacks(pollTask);
        dismissAlert();
        hideLoading();
        dismissProgress();
        File file = new File(StoragePaths.localBinDir, fileName);
        if (file.exists()) {// 删除文件
            file.delete();
        }
        showAlert(getString(R.string.upgrading_704_suc), new ButtonDialog.SingleButtonListener() {
            @Override
            public void onSingleClick(DialogInterface dialog) {
                backToMain();
            }
        });
    }

    /**
     * 固件升级失败处理
     */
    private void onUpgradeFailure() {
        // Same cleanup as onUpgradeSuccess; only the message differs.
        handler.removeCallbacks(pollTask);
        dismissAlert();
        hideLoading();
        dismissProgress();
        File file = new File(StoragePaths.localBinDir, fileName);
        if (file.exists()) {// 删除文件
            file.delete();
        }
        showAlert(getString(R.string.upgrade_fail), new ButtonDialog.SingleButtonListener() {
            @Override
            public void onSingleClick(DialogInterface dialog) {
                backToMain();
            }
        });
    }

    /**
     * 文件上传请求体
     * @param mediaType
     * @param file
     * @return
     */
    public RequestBody createFileBody(final MediaType mediaType, final File file) {
        // contentLength reports the file size, so OkHttp sends the part with a fixed length.
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    long fileSize = contentLength();
                    long uploadingSize = 0;
                    int lastOffset = 0, offset;
                    // Reads up to 2048 bytes at a time into the buffer and moves them to the sink,
                    // counting bytes for the percentage.
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                        uploadingSize += readCount;
                        progress = (int) (uploadingSize * 100 / fileSize);
                        AppLog.info("UpgradeActivity", "1. 上传固件:" + progress);
                        offset = progress;
                        // Throttled like the download: each step below 5, then only jumps of more
                        // than 5.
                        if ((offset - lastOffset >= 1 && offset < 5) || (offset - lastOffset > 5)) {// 刷新进度
                            lastOffset = offset;
                            AppLog.info("UpgradeActivity", "2. 上传进度:" + progress);
                            Message msg = handler.obtainMessage();
                            msg.what = 23;
                            msg.arg1 = progress;
                            msg.sendToTarget();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rethrown so the OkHttp call fails. An IOException then reaches
                    // uploadFirmware's catch, which sends 25.
                    throw e;
                } finally {
                    IOUtils.closeQuietly(source);
                }
            }
        };
    }

    /**
     * 自定义Handler
     */
    private static class UpgradeHandler extends Handler {
        /**
         * Weak link to the activity, so queued messages do not keep a closed activity in memory.
         * The handler is created in main-thread callbacks and handles messages on the main looper.
         */
        private WeakReference<UpgradeActivity> activityRef;

        private UpgradeHandler(UpgradeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 21 download progress, 22 download done, 23 upload progress, 24 OkHttp upload
            // done, 25 and 27 upload failed, 26 HttpURLConnection upload done.
            switch (msg.what) {
                case 21:// 刷新进度
                    activityRef.get().updateProgress(msg.arg1);
                    break;
                case 22:// 下载完成
                    // Status 4 makes onConnectionChanged start the rejoin. upgradeConfirmed later
                    // turns that rejoin into the upload.
                    activityRef.get().status = 4;
                    activityRef.get().reconnectDevice();// 恢复原 wifi 后上传固件
                    break;
                case 23:
                    activityRef.get().updateProgress(msg.arg1);
                    break;
                case 24:// 上传完毕
                    // After the OkHttp upload, command 3013 is sent straight to the device. Any
                    // answer means success (6), a network failure means failure (7), and pollTask
                    // reports the result 1 s later.
                    CCKit.getInstance().setConnected(false);
                    Request httpRequest = new Request.Builder().url("http://192.168.1.254/?custom=1&cmd=3013").build();
                    Call call = activityRef.get().getHttpClient().newCall(httpRequest);
                    AppLog.info("UpgradeActivity", "OkHttp enqueue request(3013)");
                    call.enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                            AppLog.info("UpgradeActivity", "OkHttp onFailure");
                            activityRef.get().status = 7;
                            // The call comes from an OkHttp thread, but postDelayed queues the
                            // task on the handler's main looper.
                            postDelayed(activityRef.get().pollTask, 1000);
                        }

                        @Override
                        public void onResponse(Call call, okhttp3.Response response) throws IOException {
                            AppLog.info("UpgradeActivity", "OkHttp onResponse");
                            activityRef.get().status = 6;
                            postDelayed(activityRef.get().pollTask, 1000);
                        }
                    });
                    break;
                case 26://wifi 上传完毕
                    activityRef.get().status = 6;
                    postDelayed(activityRef.get().pollTask, 1000);
                    break;
                case 25:// 上传失败
                case 27://wifi 上传失败
                    activityRef.get().status = 7;
                    postDelayed(activityRef.get().pollTask, 1000);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver if it is still registered, so no broadcast reaches a destroyed
        // activity.
        if (receiver != null) {// 正在监听 WiFi 变化
            receiver.setListener(null);
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }
}
