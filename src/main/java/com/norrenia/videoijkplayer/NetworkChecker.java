/*
 * Reports whether playback may go ahead and classifies the current connection. checkNetwork runs
 * getNetworkType, drops its integer result, then always calls the listener with true. The only
 * lasting effect of the check is that, on API 23 and later, the first wifi network found is bound
 * to the whole process.
 */
package com.norrenia.videoijkplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class NetworkChecker {

    private NetworkCheckListener listener;
    private boolean checked = false;
    private Context context;

    public NetworkChecker(Context context, NetworkCheckListener listener) {
        this.listener = listener;
        this.context = context;
    }

    public void checkNetwork() {
        getNetworkType(context);
        // Readiness is reported as true whatever getNetworkType found, including 0 for no
        // connection.
        listener.onNetworkReady(true);
    }

    /**
     * Returns 1 for wifi, 2 for mobile and 0 otherwise.
     */
    public static int getNetworkType(Context context) {
        int netType = 0;
        ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // bindProcessToNetwork exists only from API 23, so older devices go straight to the
        // active-network check below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Network[] networks = connManager.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo info = connManager.getNetworkInfo(network);
                // Null when the network went away after the list was taken.
                if (info == null) {
                    continue;
                }
                Log.w("NetChecker", "type:" + info.getType());
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    // route this process's traffic over the wifi network
                    connManager.bindProcessToNetwork(network);
                    return 1;
                }
            }
        }
        // Reached on older APIs or when no wifi network was listed; e.g. an active mobile network
        // gives 2, and no active network leaves 0.
        NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
        if (activeInfo != null) {
            if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                netType = 2;
            }
        }
        return netType;
    }

    public interface NetworkCheckListener {
        void onNetworkReady(boolean pass);
    }

}
