/*
 * Tracks the app's activities through lifecycle callbacks registered on the Application, keeping a
 * static list of live activities in creation order, a count of started ones and the last resumed
 * one. When the started count falls to zero the app counts as backgrounded, and optional steps may
 * queue a command through CCKit and unwind the activity list back to the main page. The same list
 * backs popToMain and finishAllActivities, which finish activities from the end of the list. It
 * also backs the three dialog methods, which post to the current activity's UI thread and replace
 * whatever the single dialog field holds. init must run before getInstance returns anything but
 * null.
 */
package com.garvevel.callback;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import com.garvevel.cckit.CCKit;
import com.garvevel.util.AppLog;
import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.resources.AppResources;
import dialog.ButtonDialog;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * The type App status tracker.
 */
public class AppStatusTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * True from any resume until the started count drops to zero; the disconnect timer reads it to
     * skip its request once the app has come back.
     */
    private boolean resumed = false;

    /**
     * Number of activities started and not yet stopped. For example, A starts (1), B starts (2), A
     * stops (1), B stops (0): only that last stop counts as going to background.
     */
    private int startedCount;

    /**
     * Holds the time the app entered foreground, then, after the last stop, the foreground
     * duration in milliseconds: entering at 1000 and leaving at 61000 leaves 60000. The next first
     * start overwrites it again.
     */
    private long foregroundStart;

    // Actions run when the app goes to background; both stay off unless set elsewhere.
    private boolean disconnectOnBackground = false;

    private boolean handleOnBackground = false;

    /**
     * When true, dismissDialog checks the dialog's owner activity instead of currentActivity; it
     * starts false and nothing in this class sets it.
     */
    private boolean ownerDialogMode = false;

    private Activity currentActivity = null;

    /**
     * The one dialog this tracker shows; each show method calls dismissDialog before assigning a
     * new dialog here.
     */
    private ButtonDialog dialog = null;

    /**
     * Live activities in creation order, static so every instance shares it; the last element is
     * treated as the top page. Entries leave on destroy or when this class finishes them.
     */
    private static final ArrayList<Activity> activities = new ArrayList<Activity>();

    /**
     * Set by init; getInstance returns null until then.
     */
    private static AppStatusTracker instance;

    /**
     * Instantiates a new App status tracker.
     *
     * @param application the application
     */
    private AppStatusTracker(Application application){
        // Registration is what feeds every callback below; without it none of the tracked state is
        // ever updated.
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Init.
     *
     * @param application the application
     */
    public static void init(Application application){
        instance = new AppStatusTracker(application);
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static AppStatusTracker getInstance(){
        return instance;
    }

    /**
     * On activity created.
     *
     * @param activity the activity
     * @param bundle   the bundle
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Appended, so list order follows creation order and the last element is the newest live
        // activity.
        activities.add(activity);
        AppLog.d("AppStatusTracker", "onActivityCreated activity:"+activity+", size:"+activities.size());
    }

    /**
     * On activity started.
     *
     * @param activity the activity
     */
    @Override
    public void onActivityStarted(Activity activity) {
        AppLog.d("AppStatusTracker", "onActivityStarted activity:"+activity);
        // Only the first start after a full stop marks the beginning of a new foreground period.
        if (startedCount == 0) {
            foregroundStart = System.currentTimeMillis();
        }
        ++startedCount;
    }

    /**
     * On activity resumed.
     *
     * @param activity the activity
     */
    @Override
    public void onActivityResumed(Activity activity) {
        AppLog.d("AppStatusTracker", "onActivityResumed activity:"+activity);
        resumed = true;
        // currentActivity follows the most recently resumed activity; handleBackground moves it to
        // the home page it unwinds to. It is cleared only when that same activity is destroyed.
        currentActivity = activity;
        // Extras are read only to log an incoming resultCode, which defaults to 0 when absent;
        // nothing else uses the value.
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null) {
            int resultCode = bundle.getInt("resultCode", 0);  //获取信息
            AppLog.d("AppStatusTracker", "##############onActivityResumed resultCode:" + resultCode);
        }
    }

    /**
     * On activity paused.
     *
     * @param activity the activity
     */
    @Override
    public void onActivityPaused(Activity activity) {
        AppLog.d("AppStatusTracker", "onActivityPaused activity:"+activity);
    }

    /**
     * On activity stopped.
     *
     * @param activity the activity
     */
    @Override
    public void onActivityStopped(Activity activity) {
        AppLog.d("AppStatusTracker", "onActivityStopped activity:"+activity);
        --startedCount;
        // Reaching zero means no activity of the app is started any longer, so the background
        // steps run once per transition rather than once per stop.
        if (startedCount == 0) {
            AppLog.d("AppStatusTracker", "Running in background");
            resumed = false;
            // Turns the stored start time into elapsed foreground time.
            foregroundStart = System.currentTimeMillis() - foregroundStart;
            if (disconnectOnBackground) {
                startDisconnectTimer();
            }
            if (handleOnBackground) {
                handleBackground();
            }
        }
    }

    /**
     * On activity save instance state.
     *
     * @param activity the activity
     * @param bundle   the bundle
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        AppLog.d("AppStatusTracker", "onActivitySaveInstanceState activity:"+activity);
    }

    /**
     * On activity destroyed.
     *
     * @param activity the activity
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        AppLog.d("AppStatusTracker", "onActivityDestroyed activity:"+activity);
        // Compared by identity, so destroying some other activity leaves the reference in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
        // An activity already removed by one of the unwind loops is simply not found here, leaving
        // the list unchanged.
        activities.remove(activity);
    }

    /**
     * Handle background.
     */
    public void handleBackground(){
        AppLog.d("AppStatusTracker", "handleBackground");
        // Does nothing when no activity is tracked.
        if(activities.size() > 0){
            // The last created live activity stands in for the top page.
            final Activity topActivity = activities.get(activities.size()-1);
            WifiManager wifiManager = (WifiManager) topActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The remaining steps need Wi-Fi enabled and connection info present; otherwise the
            // method ends with no effect.
            if(wifiManager.isWifiEnabled()){
                ConnectivityManager connectivityManager = (ConnectivityManager)topActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    //属于我们的wifi？
                    if (CCKit.getInstance().isEnabled()) {
                        // Returns early whenever CCKit reports enabled, so the teardown below
                        // happens only when it does not.
                        return;
                    }
                    SharedPreferences sharedPreferences = topActivity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
                    // The SSID saved under key ssid in the myPref preferences is compared as-is
                    // with the current connection's SSID; only an exact match continues.
                    String ssid = sharedPreferences.getString("ssid", "");
                    if (wifiInfo.getSSID() != null && wifiInfo.getSSID().equals(ssid)) {
                        AppLog.i("AppStatusTracker", "1Current:" + topActivity.getLocalClassName());
                        // Teardown applies only when the top page's class name contains one of
                        // these nine names; any other page is left alone.
                        if(topActivity.getLocalClassName().contains("EditDeviceActivity") ||
                                topActivity.getLocalClassName().contains("ModifyPasswordActivity")||
                                topActivity.getLocalClassName().contains("VideoSettingActivity") ||
                                topActivity.getLocalClassName().contains("DeviceInfoActivity") ||
                                topActivity.getLocalClassName().contains("UpgradeActivity") ||
                                topActivity.getLocalClassName().contains("RemoteActivity") ||
                                topActivity.getLocalClassName().contains("IjkPlaybackActivity") ||
                                topActivity.getLocalClassName().contains("Playback4Activity") ||
                                topActivity.getLocalClassName().contains("ImageDetailActivity")) {
                            // Pending requests are cancelled first so the command is not queued
                            // behind them.
                            CCKit.getInstance().cancelAllRequests();
                            // GET request with a 20 s connect and 10 s read timeout, highest
                            // priority and network-only caching, carrying custom=1 and cmd=3036,
                            // queued under what 3036.
                            Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?", RequestMethod.GET);
                            request.setConnectTimeout(20000).setReadTimeout(10000);
                            request.setPriority(Priority.HIGHEST);
                            request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
                            request.add("custom", "1");
                            request.add("cmd", 3036);
                            // NoHttp calls onFinish after success or failure alike, so the cleanup
                            // runs either way while onSucceed and onFailed stay empty.
                            CCKit.getInstance().addRequest(3036, request, new OnResponseListener() {
                                @Override
                                public void onFinish(int what) {
                                    AppLog.i("AppStatusTracker", "onFinish:3036");
                                    // The saved network is disabled before the page stack is torn
                                    // down.
                                    disableWifi(topActivity);
                                    AppLog.i("AppStatusTracker", "1Remove:" + topActivity.getLocalClassName());
                                    // Removed from the list before finishing so the unwind loop
                                    // below starts at the next page down.
                                    activities.remove(topActivity);
                                    topActivity.finish();
                                    if(dialog!=null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    // Finishes pages from the end until one whose name contains
                                    // MainActivity; for example [MainActivity, X, RemoteActivity]
                                    // ends as [MainActivity]. With no such page the list ends
                                    // empty.
                                    while (activities.size()>0){
                                        Activity activity = activities.get(activities.size()-1);
                                        AppLog.i("AppStatusTracker", "2Current:" + activity.getLocalClassName());
                                        if(activity.getLocalClassName().contains("MainActivity")){
                                            break;
                                        }else{
                                            AppLog.i("AppStatusTracker", "2Remove:" + activity.getLocalClassName());
                                            activities.remove(activity);
                                            activity.finish();
                                        }
                                    }
                                    // CCKit is marked disconnected only after the list has been
                                    // unwound.
                                    CCKit.getInstance().setConnected(false);
                                }

                                @Override
                                public void onStart(int what) {

                                }

                                @Override
                                public void onSucceed(int what, Response response) {

                                }

                                @Override
                                public void onFailed(int what, Response response) {
                                }
                            });

                            // Runs right after queueing, before onFinish: when CCKit already
                            // reports not connected, the list is unwound at once and the lost
                            // connection dialog shown without waiting for the request.
                            if(!CCKit.getInstance().isConnected()) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // Clears the field even if no dialog was dismissed above, before
                                // showLostConnectionDialog assigns its own.
                                dialog = null;
                                // Same unwind as in onFinish; if no page contains MainActivity the
                                // list empties and no dialog is shown.
                                while (activities.size() > 0) {
                                    Activity currentActivity = activities.get(activities.size() - 1);
                                    AppLog.i("AppStatusTracker", "has disconnected currentActivity:" + currentActivity.getLocalClassName());
                                    if (currentActivity.getLocalClassName().contains("MainActivity")) {
                                        // The dialog is built on the home page, not on the page
                                        // just finished above.
                                        this.currentActivity = currentActivity;
                                        showLostConnectionDialog();
                                        break;
                                    } else {
                                        activities.remove(currentActivity);
                                        currentActivity.finish();
                                    }
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Disable wifi.
     *
     * @param context the context
     */
    private void disableWifi(Context context){
        // Reads the same saved SSID that handleBackground compares.
        SharedPreferences sharedPreferences = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        String ssid = sharedPreferences.getString("ssid", "");
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getConfiguredNetworks may return null, in which case nothing is changed.
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration wifiConfiguration : list) {
                // Matches the saved SSID either exactly or against the configured SSID wrapped in
                // double quotes; only the first match is handled.
                if (ssid.equals(wifiConfiguration.SSID) || ssid.equals("\"" + wifiConfiguration.SSID + "\"")) {
                    AppLog.d("AppStatusTracker", "disableNetwork");
                    wifiManager.disableNetwork(wifiConfiguration.networkId);
                    // On SDK levels above 23 the current connection is also dropped after the
                    // network is disabled.
                    if (Build.VERSION.SDK_INT > 23){
                        wifiManager.disconnect();
                    }

                    break;
                }
            }
        }
    }

    /**
     * Pop to main.
     */
    public void popToMain(){
        // Stops at the newest page whose name contains Main, a broader test than the MainActivity
        // check in handleBackground; with none the list empties.
        while (activities.size()>0){
            Activity activity = activities.get(activities.size()-1);
            if(activity.getLocalClassName().contains("Main")){
                break;
            }else{
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * Finish all activities.
     */
    public void finishAllActivities(){
        // Finishes every tracked activity newest first; the list is empty afterwards.
        while (activities.size()>0){
            Activity activity = activities.get(activities.size()-1);
            activities.remove(activity);
            activity.finish();
        }
    }

    /**
     * Show restart dialog.
     */
    public void showRestartDialog() {
        // Takes a snapshot only for the null check and for runOnUiThread. The runnable reads the
        // field again and does nothing if it has become null by the time it runs.
        final Activity currentActivity = this.currentActivity;
        if (currentActivity != null) {
            // runOnUiThread runs the dialog work on the main thread, as the dialog requires,
            // whichever thread called this method.
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AppStatusTracker.this.currentActivity == null) {
                        return;
                    }
                    // Any earlier dialog is dismissed before the field is overwritten, so in the
                    // default mode the old one does not stay visible under the new one.
                    dismissDialog();
                    dialog = new ButtonDialog(AppStatusTracker.this.currentActivity, AppStatusTracker.this.currentActivity.getString(AppResources.StringIds.restart_device));
                    // Not cancelable, so the button is the only way out, and it pops back to the
                    // main page.
                    dialog.setCancelable(false);
                    dialog.setSingleListener(new ButtonDialog.SingleButtonListener() {
                        @Override
                        public void onSingleClick(DialogInterface dialog) {
                            popToMain();
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Shows the illegal device dialog; confirming it finishes all activities.
     */
    public void showIllegalDeviceDialog(final String code, final  String info, final String detail) {
        final Activity currentActivity = this.currentActivity;
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AppStatusTracker.this.currentActivity == null) {
                        return;
                    }
                    dismissDialog();
                    // The resource string is a format whose placeholders receive code, info and
                    // detail in that order.
                    String msg = String.format(AppStatusTracker.this.currentActivity.getString(AppResources.StringIds.illegal_device_err_code), code, info, detail);
                    dialog = new ButtonDialog(AppStatusTracker.this.currentActivity, msg);
                    dialog.setCancelable(false);
                    dialog.setSingleListener(new ButtonDialog.SingleButtonListener() {
                        @Override
                        public void onSingleClick(DialogInterface dialog) {
                            // Same loop as finishAllActivities: every tracked activity is
                            // finished, newest first.
                            while (activities.size()>0){
                                Activity activity = activities.get(activities.size()-1);
                                activities.remove(activity);
                                activity.finish();
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Show lost connection dialog.
     */
    public void showLostConnectionDialog() {
        final Activity currentActivity = this.currentActivity;
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AppStatusTracker.this.currentActivity == null) {
                        return;
                    }
                    dismissDialog();
                    // Uses the five-argument constructor with a null first text, the lost
                    // connection text, the OK label and the style from
                    // getCameraState().getDialogStyle().
                    dialog = new ButtonDialog(AppStatusTracker.this.currentActivity, null, AppStatusTracker.this.currentActivity.getString(AppResources.StringIds.lost_connection),
                            AppStatusTracker.this.currentActivity.getString(AppResources.StringIds.ok), CCKit.getInstance().getCameraState().getDialogStyle());
                    dialog.setCancelable(false);
                    dialog.setSingleListener(new ButtonDialog.SingleButtonListener() {
                        @Override
                        public void onSingleClick(DialogInterface dialog) {
                            popToMain();
                            // The click parameter named dialog shadows the field, so the field is
                            // reached through AppStatusTracker.this and cleared after the pop.
                            AppStatusTracker.this.dialog = null;
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    private void dismissDialog() {
        // Owner mode dismisses only when the dialog's owner activity is still alive and the dialog
        // is showing; the default mode requires just a current activity.
        if(ownerDialogMode) {
            if (dialog != null) {
                Activity owner = dialog.getOwnerActivity();
                if (owner != null && !owner.isDestroyed() && !owner.isFinishing()
                        && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } else if (currentActivity != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The pending 120 s timer, if any, kept so a new background period can replace it.
     */
    private Subscription disconnectTimer;

    private void startDisconnectTimer(){
        // Cancels a pending timer first so only one is ever waiting.
        cancelDisconnectTimer();
        AppLog.e("AppStatusTracker", "subscribe before");
        // Observable.timer emits once after 120 seconds on RxJava's computation scheduler, not on
        // the main thread.
        disconnectTimer = Observable.timer(120, TimeUnit.SECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        AppLog.e("AppStatusTracker", "subscribe on thread:" + Thread.currentThread().getName());
                        // Sends only when no resume has happened since backgrounding and a current
                        // activity is still set; the timer is not cancelled on resume, so this
                        // check does the skipping.
                        if (!resumed && currentActivity != null) {
                            AppLog.e("AppStatusTracker", "disconnectWiFi");
                            Request request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
                            request.setPriority(Priority.HIGH);
                            // Same command parameters as handleBackground, sent as a string
                            // request with high priority and no listener.
                            request.add("custom", "1").add("cmd", 3036);
                            CCKit.getInstance().addRequest(3036, request, null);
                        }
                    }
                });
    }

    private void cancelDisconnectTimer() {
        // Null until the first timer starts; unsubscribing a timer that already fired has no
        // effect.
        if (disconnectTimer != null) {
            disconnectTimer.unsubscribe();
        }
    }
}
