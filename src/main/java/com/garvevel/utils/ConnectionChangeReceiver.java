/*
 * Passes each broadcast it receives, with its context and intent, to one optional listener, and
 * drops the broadcast when no listener is set. Which broadcasts arrive depends on how the receiver
 * is registered.
 */
package com.garvevel.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    private String TAG = "+++++++ChangeReceiver+++++++";

    private ReceiveListener listener;

    public void setListener(ReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(listener!=null){
            listener.onConnectionChanged(context, intent);
        }
    }

    public static interface ReceiveListener {
        void onConnectionChanged(Context context, Intent intent);
    }
}
