/*
 * Wi-Fi helpers: opening the Wi-Fi settings screen after switching Wi-Fi on, and checking whether
 * the current network's DHCP gateway is one of two fixed addresses. openWifiSettings tries
 * progressively more general settings screens and uses startSettingsIntent to add extras to the
 * first two.
 */
package com.garvevel.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import app.resources.AppResources;

public class WifiUtil {

    /**
     * 跳转wifi设置界面
     */
    public static void openWifiSettings(Context context) {
        // 首先打开wifi
        Context appContext = context.getApplicationContext();
        // The application context is used to get the system service, so the WifiManager does not
        // hold on to the caller.
        final WifiManager wifiManager = (WifiManager) appContext
                .getSystemService(Context.WIFI_SERVICE);
        boolean isEnabled = wifiManager.isWifiEnabled();
        if (!isEnabled) {
            wifiManager.setWifiEnabled(true);
        }

        //然后跳转到wifi设置界面
        int result = -1;
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_WIFI_SETTINGS);
            // Each action is used only if some activity resolves it. The order is Wi-Fi settings,
            // network picker, then general settings. result records which one opened (2, 1 or 3),
            // or -1 when none did or an exception was thrown.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                result = 2;
                startSettingsIntent(context, intent);
                return;
            }
            intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                result = 1;
                startSettingsIntent(context, intent);
                return;
            }
            intent.setAction(Settings.ACTION_SETTINGS);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                result = 3;
                // The general settings screen is started plain, without the button-bar extras.
                context.startActivity(intent);
                return;
            }
            result = -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This also runs after each early return, so the outcome is logged in every case.
            Log.i("NetworkUtil", "跳转结果:" + result);
        }
    }

    /**
     * 跳转系统设置界面，添加按钮栏及其文字
     */
    public static void startSettingsIntent(Context context, Intent intent) {
        // Adds extras asking for a button bar with localized done and back texts, plus a flag
        // under "wifi_enable_next_on_connect". They only change the screen if the settings app
        // reads these keys.
        intent.putExtra("extra_prefs_show_button_bar", true);
        intent.putExtra("extra_prefs_set_next_text", context.getString(AppResources.StringIds.done));
        intent.putExtra("extra_prefs_set_back_text", context.getString(AppResources.StringIds.back));
        intent.putExtra("wifi_enable_next_on_connect", true);
        context.startActivity(intent);
    }

    /**
     * 检测wifi是否已开启并连接到指定网关
     */
    public static boolean isRouterConnected(Context context) {
        Context appContext = context.getApplicationContext();
        final WifiManager wifiManager = (WifiManager) appContext
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            AppLog.info("NetworkUtil", "isWifiEnabled:"
                    + wifiManager.isWifiEnabled());
            // The gateway comes back as an int and is compared only as dotted text; the network
            // name is not checked.
            String curWiFiGateWay = ipToString(wifiManager.getDhcpInfo().gateway);
            //只检查网关地址
            if (curWiFiGateWay.equals("192.168.1.254") || curWiFiGateWay.equals("192.168.1.10")) {
                return true;
            }
        }
        return false;
    }

    private static String ipToString(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }
}
