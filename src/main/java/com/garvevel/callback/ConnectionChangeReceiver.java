/*
 * Runs a license check through LicenseChecker when network broadcasts show the device has joined a
 * Wi-Fi network other than the saved one or has a mobile network available. Both paths are skipped
 * while CCKit reports debug mode. The context from the first broadcast is held weakly and reused
 * for every later check, so later calls pass whatever that reference still holds.
 */
package com.garvevel.callback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.garvevel.cckit.CCKit;
import com.garvevel.util.AppLog;
import com.garvevel.util.LicenseChecker;
import com.garvevel.util.WifiUtil;

import java.lang.ref.WeakReference;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    /**
     * Never assigned in this class, so every log call passes null as its tag.
     */
    private String tag;
    /**
     * Set on the first broadcast only; later broadcasts do not replace it even when they bring a
     * different context.
     */
    private WeakReference<Context> contextReference;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (contextReference == null) {
            contextReference = new WeakReference<>(context);
        }

        String action = intent.getAction();
        // The literal is the platform's network-state-changed action, so this path follows the
        // same SSID rules as WiFiDisconnectionReceiver but ends in a license check.
        if(!CCKit.getInstance().isDebug() && "android.net.wifi.STATE_CHANGE".equals(action)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O on, only the router test decides; no SSID is read.
                if (!WifiUtil.isRouterConnected(context)) {
                    AppLog.log(tag, "WiFi checkSNWithServer");
                    LicenseChecker.checkLicense(contextReference.get());
                }
            } else {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);

                NetworkInfo.State state = info.getState();
                String currentSSID = wifiInfo != null ? wifiInfo.getSSID() : null;
                AppLog.log(tag, "onReceive NETWORK_STATE_CHANGED_ACTION state:" + state + ", ssid:" + currentSSID);
                if (state == NetworkInfo.State.CONNECTED && !TextUtils.isEmpty(currentSSID)) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("myPref", Activity.MODE_PRIVATE);
                    String DevWifi = sharedPreferences.getString("ssid", null);
                    // The saved name matches either bare or in double quotes, as the platform may
                    // quote SSIDs; any other SSID triggers the check here without a router test.
                    if (!currentSSID.equals(DevWifi)) {
                        if (!currentSSID.equals("\"" + DevWifi + "\"")) {
                            AppLog.log(tag, "WiFi checkSNWithServer");
                            LicenseChecker.checkLicense(contextReference.get());
                        }
                    }
                }
            }
        }else if(!CCKit.getInstance().isDebug()&& ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取ConnectivityManager对象对应的NetworkInfo对象
            // 获取当前的网络连接信息
            NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
            // Unlike the Wi-Fi path, this needs only an available mobile network, not a connected
            // one, and it never consults the router test.
            if (activeNetwork != null && activeNetwork.isAvailable()) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    AppLog.log(tag, "4G checkSNWithServer");
                    LicenseChecker.checkLicense(contextReference.get());
                }
            }
        }
    }
}
