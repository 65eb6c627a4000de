package com.garvevel.utils;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.garvevel.callback.AppStatusTracker;
import com.garvevel.callback.ConnectionChangeReceiver;
import com.garvevel.util.StorageUtil;

/**
 * Start-up work of the application, run once from MyApplication.onCreate after CCKit.init: the
 * request library, the activity tracker and the network watch that runs the licence check.
 */
public class AppInitializer {
    /**
     * Created when the class loads; every caller shares this one instance.
     */
    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }

    /**
     * Call once: every call registers one more receiver, so each network change would reach it
     * again.
     */
    public void init(Application app) {
        StorageUtil.initNoHttp(app);
        AppStatusTracker.init(app);
        // Both Wi-Fi state and general connectivity broadcasts reach the receiver.
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        app.registerReceiver(new ConnectionChangeReceiver(), filter);
    }
}
