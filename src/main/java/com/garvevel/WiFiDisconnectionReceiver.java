/*
 * Reacts to Wi-Fi and connectivity broadcasts by logging what changed and, in several branches,
 * asking the CCKit singleton to check its connection. Wi-Fi being turned off triggers the check at
 * once; the other branches trigger it only when WifiUtil.isRouterConnected returns false. Before
 * Android O, joining a network whose SSID matches the one saved under ssid in the myPref
 * preferences skips the check, while a connected Wi-Fi network from a connectivity broadcast is
 * only logged.
 */
package com.garvevel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.garvevel.cckit.CCKit;
import com.garvevel.util.AppLog;
import com.garvevel.util.WifiUtil;

public class WiFiDisconnectionReceiver extends BroadcastReceiver {
    private final String TAG = "ConnectReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLog.e(TAG, "action:" + intent.getAction());

        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // Only the disabled state is acted on; enabling, enabled, disabling and the fallback
            // of 0 for a missing extra get no more than the log line.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            AppLog.log(TAG, "WIFI_STATE_CHANGED_ACTION Wifi state:" + wifiState);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    //WIFI 关闭
                    AppLog.log(TAG, "--> WIFI_STATE_CHANGED_ACTION WIFI_STATE_DISABLED");
                    CCKit.getInstance().checkConnection();
                    break;
            }

        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // From Android O on, the SSID is read from WifiManager rather than from the intent
            // extras, and the saved-SSID comparison is skipped, leaving the router test alone to
            // decide.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // wifi状态变化监听
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                // Stays null when no connection info is returned; in this branch it is used only
                // for logging.
                String currentSSID = null;
                if (info != null) {
                    currentSSID = info.getSSID();
                }

                AppLog.log(TAG, "NETWORK_STATE_CHANGED_ACTION Network currentSSID:" + currentSSID);

                if (!WifiUtil.isRouterConnected(context)) {
                    AppLog.log(TAG, "--> NETWORK_STATE_CHANGED_ACTION Network currentSSID:" + currentSSID);

                    CCKit.getInstance().checkConnection();
                }
            } else {
                // wifi状态
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                NetworkInfo.State state = info.getState();
                String currentSSID = wifiInfo != null ? wifiInfo.getSSID() : null;

                AppLog.log(TAG, "NETWORK_STATE_CHANGED_ACTION Network state:" + state + ", currentSSID:" + currentSSID);

                // Only a connected state carrying a non-empty SSID reaches the comparison with the
                // saved device network.
                if (state == NetworkInfo.State.CONNECTED && !TextUtils.isEmpty(currentSSID)) {
                    // wifi连接
                    SharedPreferences sharedPreferences = context.getSharedPreferences("myPref", Activity.MODE_PRIVATE);
                    String devWifi = sharedPreferences.getString("ssid", null);// 设备的wifi

                    AppLog.log(TAG, "NETWORK_STATE_CHANGED_ACTION Network state:" + state + ", currentSSID:" + currentSSID + ", devWifi:" + devWifi);

                    // The SSID may arrive wrapped in double quotes, so it is compared both bare
                    // and quoted: with HomeNet saved, both HomeNet and "HomeNet" count as the
                    // device network and skip the check. With nothing saved devWifi is null, the
                    // second comparison is against "null" in quotes, and the router test normally
                    // follows.
                    if (!currentSSID.equals(devWifi)) { // 非设备的wifi
                        if (!currentSSID.equals("\"" + devWifi + "\"")) {
                            AppLog.log(TAG, "--> NETWORK_STATE_CHANGED_ACTION Network state:" + state + ", currentSSID:" + currentSSID + ", devWifi:" + devWifi);
                            if (!WifiUtil.isRouterConnected(context)) {
                                CCKit.getInstance().checkConnection();
                            }
                        }
                    }
                } else if (state == NetworkInfo.State.DISCONNECTED && TextUtils.isEmpty(currentSSID)) {

                    // A disconnect that carries no SSID is handled as leaving Wi-Fi, but the check
                    // still waits on the router test.
                    AppLog.log(TAG, "--> NETWORK_STATE_CHANGED_ACTION Network state:" + state + ", currentSSID:" + currentSSID);

                    if (!WifiUtil.isRouterConnected(context)) {
                        CCKit.getInstance().checkConnection();
                    }
                }
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

            ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取ConnectivityManager对象对应的NetworkInfo对象
            // 获取当前的网络连接信息
            NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
            // With no active network nothing but this log line happens.
            if (activeNetwork != null) {
                AppLog.log(TAG, "CONNECTIVITY_ACTION isConnect:"+activeNetwork.isConnected()+", available:"+activeNetwork.isAvailable()+", isRoaming:"+activeNetwork.isRoaming()+", Type:"+activeNetwork.getType()+", TypeName:"+activeNetwork.getTypeName()+", State:"+activeNetwork.getState()+", DetailedState:"+activeNetwork.getDetailedState().name()+", SubtypeName:"+activeNetwork.getSubtypeName()+", ExtraInfo:"+activeNetwork.getExtraInfo());
                if (activeNetwork.isConnected()) {
                    // A connected Wi-Fi network is only logged; a connected mobile network leads
                    // to the router test and, if that fails, the check.
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        AppLog.log(TAG, "CONNECTIVITY_ACTION TYPE_WIFI 可用");
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        AppLog.log(TAG, "--> CONNECTIVITY_ACTION TYPE_MOBILE 可用");
                        if (!WifiUtil.isRouterConnected(context)) {
                            CCKit.getInstance().checkConnection();
                        }
                    }
                } else {
                    AppLog.log(TAG, "CONNECTIVITY_ACTION !activeNetwork.isConnected");
                }
            } else {
                AppLog.log(TAG, "CONNECTIVITY_ACTION activeNetwork == null");
            }
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            AppLog.log(TAG, "SUPPLICANT_STATE_CHANGED_ACTION state:" + state);
            // Only the supplicant's DISCONNECTED state leads on to the router test; every other
            // supplicant state is just logged.
            if (SupplicantState.DISCONNECTED.equals(state)) {//WIFI 关闭/turn off WIFI

                if (!WifiUtil.isRouterConnected(context)) {
                    CCKit.getInstance().checkConnection();
                }
            }
        }
    }
}
