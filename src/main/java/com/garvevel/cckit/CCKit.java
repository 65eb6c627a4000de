package com.garvevel.cckit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.garvevel.callback.AppStatusTracker;
import com.garvevel.util.AppLog;
import com.garvevel.util.StorageUtil;
import com.garvevel.util.WifiUtil;
import com.norrenia.videoijkplayer.NetworkChecker;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.io.File;

/**
 * The camera kit: the queue of HTTP requests to the camera, the link state, the cached camera state
 * and the events that end the link (lost Wi-Fi, an illegal device, the camera asking the app to
 * exit). One instance, made by {@link #init} from Application.onCreate.
 */
public class CCKit {

    /** Told when the link to the camera is lost. */
    public interface AbortListener {
        void onConnectionAborted();
    }

    /**
     * Set by init only; getInstance returns null before that.
     */
    private static CCKit instance;

    private final Context context;
    private final CameraState cameraState = new CameraState();
    private RequestQueue requestQueue;
    /**
     * Volatile, so a value written on one thread is seen on the others without the kit's lock.
     */
    private volatile boolean connected;
    private volatile AbortListener abortListener;
    private volatile boolean exiting;

    private CCKit(Context context) {
        this.context = context;
    }

    /**
     * Makes the folders (same arguments as StorageUtil.initAppDirs), sets StoragePaths.localDir to
     * the app folder that holds them and creates the kit.
     */
    public static void init(Context app, String appDirName, String photoDirName, String videoDirName,
                            String cutVideoDirName, String binDirName) {
        StorageUtil.initAppDirs(app, appDirName, photoDirName, videoDirName, cutVideoDirName, binDirName);
        // The parent of the photo folder is taken as the app folder, so initAppDirs must have set
        // localPhotoDir first; a null path makes new File throw.
        StoragePaths.localDir = new File(StoragePaths.localPhotoDir).getParent();
        AppLog.info("CCKit localDir:" + StoragePaths.localDir);
        // The application context is kept, not the context passed in.
        instance = new CCKit(app.getApplicationContext());
    }

    public static CCKit getInstance() {
        return instance;
    }

    // ---------- Requests ----------

    public synchronized void ensureRequestQueue() {
        if (requestQueue == null) {
            // One worker: the camera gets its commands in the order they are sent (2015 before 2002).
            requestQueue = NoHttp.newRequestQueue(1);
        }
    }

    /** Cancels every request and stops the queue; the next request starts a new one. */
    public synchronized void release() {
        if (requestQueue != null) {
            requestQueue.cancelAll();
            requestQueue.stop();
            requestQueue = null;
        }
    }

    public Request<String> createStringRequest(String url) {
        return NoHttp.createStringRequest(url);
    }

    public Request<String> createRequest(String url, RequestMethod method) {
        return NoHttp.createStringRequest(url, method);
    }

    public Request<Bitmap> createImageRequest(String url) {
        return NoHttp.createImageRequest(url);
    }

    /** Queues the request; the listener (may be null) hears back on the main thread with what. */
    public synchronized <T> void addRequest(int what, Request<T> request, OnResponseListener<T> listener) {
        // Made here, so a request sent after release() still finds a queue.
        ensureRequestQueue();
        requestQueue.add(what, request, listener);
    }

    /**
     * Does nothing while no queue exists.
     */
    public synchronized void cancelBySign(Object sign) {
        if (requestQueue != null) {
            requestQueue.cancelBySign(sign);
        }
    }

    public synchronized void cancelAllRequests() {
        if (requestQueue != null) {
            requestQueue.cancelAll();
        }
    }

    /** Downloads run on their own threads (MediaDownloadThread), so the kit keeps no download queue. */
    public void releaseDownloadQueue() {
    }

    // ---------- Camera state ----------

    public CameraState getCameraState() {
        return cameraState;
    }

    /** The same data as getCameraState(). */
    public CameraState getSettings() {
        return cameraState;
    }

    // ---------- Link ----------

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /** The kit runs in release mode: the licence check always runs. */
    public boolean isDebug() {
        return false;
    }

    /** Whether the link is kept while the app is in the background; it is not. */
    public boolean isEnabled() {
        return false;
    }

    public void setAbortListener(AbortListener listener) {
        abortListener = listener;
    }

    /**
     * Called when the phone has left the camera's Wi-Fi: a live link is lost, so the listener is
     * told and the lost-connection dialog shows (its OK goes back to home).
     */
    public void checkConnection() {
        // Only a live link is torn down: a repeated call, or one made before the link was up, does
        // nothing.
        if (!connected) {
            return;
        }
        AppLog.info("CCKit connection lost");
        connected = false;
        // Read once into a local, so a listener cleared on another thread between the check and
        // the call cannot be called as null.
        AbortListener listener = abortListener;
        if (listener != null) {
            listener.onConnectionAborted();
        }
        // The tracker may not exist yet; then only the listener is told.
        if (AppStatusTracker.getInstance() != null) {
            AppStatusTracker.getInstance().showLostConnectionDialog();
        }
    }

    /** The licence check found the device illegal: code, serial number and MAC go to the dialog. */
    public void notifyDeviceEvent(String code, String sn, String macAddr) {
        AppLog.info("CCKit device event:" + code);
        if (AppStatusTracker.getInstance() != null) {
            AppStatusTracker.getInstance().showIllegalDeviceDialog(code, sn, macAddr);
        }
    }

    /**
     * 1 routes this process's traffic over the Wi-Fi network (the camera's) again; -1 releases it
     * so that other networks (mobile data) carry it.
     */
    public void register(int mode) {
        AppLog.info("CCKit register mode:" + mode);
        // Every mode other than 1 releases the binding, not only -1.
        if (mode == 1) {
            // NetworkChecker binds the process to the first Wi-Fi network it finds.
            NetworkChecker.getNetworkType(context);
        } else {
            ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).bindProcessToNetwork(null);
        }
    }

    /** Takes the user to the system Wi-Fi settings to join the camera again. */
    public void onForeground() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        WifiUtil.startSettingsIntent(context, intent);
    }

    /** The camera asked the app to exit: every activity finishes, once, on the main thread. */
    public void exitApp() {
        // The flag is never cleared, so later calls in this process do nothing.
        if (exiting) {
            return;
        }
        exiting = true;
        // Posted so that the activities finish on the main thread, whichever thread asked.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AppStatusTracker.getInstance() != null) {
                    AppStatusTracker.getInstance().finishAllActivities();
                }
            }
        });
    }
}
