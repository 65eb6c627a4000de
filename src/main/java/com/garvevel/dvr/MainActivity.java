/*
 * Home screen that sends the user to add device, the local album or the me page, each started for
 * a result. Those screens can finish with a result code that makes this activity open another of
 * them, so moving between them passes back through here. It also asks for runtime permissions once
 * per stored version stamp and keeps a connectivity receiver registered for its whole life. On
 * destroy it releases the shared CCKit and ends the process.
 */
package com.garvevel.dvr;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.garvevel.WiFiDisconnectionReceiver;
import com.garvevel.cckit.CCKit;
import com.garvevel.util.AppLog;
import com.garvevel.util.PermissionUtil;
import com.garvevel.util.PermissionVersionStore;
import com.summitech.avdeo.R;

import dialog.ButtonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen. It launches add device with request code 1, the local album with 2, and the me
 * page with 3.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null while unregistered; set once in registerNetworkReceiver and cleared in onDestroy.
     */
    private WiFiDisconnectionReceiver networkReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppLog.info("MainActivity onCreate");
        Button button = findViewById(R.id.btn_connect);
        button.setOnClickListener(this);
        ImageButton album = findViewById(R.id.btn_album);
        album.setOnClickListener(this);
        ImageButton me = findViewById(R.id.btn_me);
        me.setOnClickListener(this);
        // Paired with the CCKit release() call in onDestroy.
        CCKit.getInstance().ensureRequestQueue();
        requestPermissions(this);
        registerNetworkReceiver();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_album:
                openLocalAlbum();
                break;
            case R.id.btn_connect:
                openAddDevice();
                break;
            case R.id.btn_me:
                openMePage();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From the me page, result 1 opens add device and result 2 opens the album.
        if (requestCode == 3) {
            if (resultCode == 1) {
                AppLog.debug("add device");
                openAddDevice();
            } else if (resultCode == 2) {
                openLocalAlbum();
            }
        } else if (requestCode == 2) {
            // From the album, result 3 opens the me page and result 1 opens add device. Results
            // from add device (request 1), and any other codes, are ignored.
            if (resultCode == 3) {
                openMePage();
            } else if (resultCode == 1) {
                openAddDevice();
            }
        }

    }

    public static void requestPermissions(Activity context) {
        // The stamp is compared through PermissionVersionStore. When it reports newer, the stamp
        // is saved before asking, so the save does not depend on how the user answers.
        boolean isNewerVersion = PermissionVersionStore.isNewerVersion(context, 2022011201L);
        if (isNewerVersion) {
            PermissionVersionStore.saveVersion(context, 2022011201L);
            List<String> permissions = new ArrayList<String>();
            // Write storage is only requested on API 28 and below.
            if (Build.VERSION.SDK_INT <= 28) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            // toArray allocates a right-sized array when the one given is too short. On API 28
            // there are two entries and a one-slot array is passed; on newer APIs there is one
            // entry and a zero-slot array. Both yield arrays holding every entry.
            String[] permissionArray = permissions.toArray(new String[permissions.size() - 1]);
            PermissionUtil.requestPermissions(context, permissionArray, 20);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The answers to request code 20 are handed to PermissionUtil.
        PermissionUtil.onRequestPermissionsResult(MainActivity.this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        Configuration configuration = getResources().getConfiguration();
        AppLog.info("MainActivity orientation:" + configuration.orientation + ", " + getRequestedOrientation());
        // In landscape, back only rotates to portrait; the exit prompt appears on a back press
        // made in portrait.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            return;
        }
        ButtonDialog dialog = new ButtonDialog(this, null, getString(R.string.quit_confirm), getString(R.string.cancel), getString(R.string.ok));
        // The right button, labelled with the ok string, finishes the activity; the left one does
        // nothing here.
        dialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
            @Override
            public void onRightClick(DialogInterface dialog) {
                finish();
            }

            @Override
            public void onLeftClick(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs first because System.exit below ends the process and nothing after it
        // executes.
        CCKit.getInstance().release();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        System.exit(0);
    }

    private void registerNetworkReceiver() {
        // The null check keeps the receiver from being registered twice.
        if (null == networkReceiver) {
            networkReceiver = new WiFiDisconnectionReceiver();
            final IntentFilter filters = new IntentFilter();
            filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filters.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filters.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filters.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            registerReceiver(networkReceiver, filters);
        }
    }

    private void openAddDevice() {
        Intent intent = new Intent(this, AddDeviceActivity.class);
        startActivityForResult(intent, 1);
    }

    private void openLocalAlbum() {
        Intent intent = new Intent(this, LocalActivity.class);
        Bundle bundle = new Bundle();
        // Passes isConnected false and from 4 to the album screen.
        bundle.putBoolean("isConnected", false);
        bundle.putInt("from", 4);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2);
    }

    private void openMePage() {
        Intent intent = new Intent(this, MeActivity.class);
        startActivityForResult(intent, 3);
    }


}
