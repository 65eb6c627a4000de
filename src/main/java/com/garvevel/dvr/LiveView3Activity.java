/*
 * Shows a camera's live stream and drives it through numbered commands sent with CameraCommands,
 * all answered through one shared responseListener that branches on the request code (what) it
 * gets back. On each resume the screen asks for recording state (2016) and SD card state (3024).
 * The 3024 answer then either restarts recording or requests playback, and on first entry it also
 * fetches camera info, settings, storage and capabilities. Button clicks, pushed device events
 * from StatusMonitor and a once-a-second frame-rate check all feed the same listener. State such
 * as recording, wasRecording, sdCardReady, retryCount and reconnectPending is shared across these
 * paths and decides which command comes next.
 */
package com.garvevel.dvr;

import dialog.ButtonDialog;
import dialog.ProgressDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevel.cckit.CCKit;
import com.garvevel.cckit.StoragePaths;
import com.garvevel.helper.StringCallback;
import com.garvevel.model.ParseResult;
import com.garvevel.util.AppLog;
import com.garvevel.util.CameraCommands;
import com.garvevel.util.LanguageUtil;
import com.garvevel.util.StatusMonitor;
import com.garvevel.utils.ResponseParser;
import com.norrenia.videoijkplayer.VideoPlayView;
import com.summitech.avdeo.R;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * As View.OnClickListener, onClick handles every toolbar and action button. As
 * VideoPlayView.PlayerController, it receives onVideoAttached, which places the player in the
 * layout, and onPlayerError, which drives playback retries.
 */
public class LiveView3Activity extends AbsVideoScreenSwitchActivity implements View.OnClickListener, VideoPlayView.PlayerController {

    private final String logTag = "LiveViewActivity";

    /**
     * The small request codes are passed as the what argument of CameraCommands calls and come
     * back in the listener, so they select a branch there. The same playRequestCode sends command
     * 2015 but lands in a different branch from a request whose what is 2015 itself.
     */
    private final int playRequestCode = 11;
    private final int startRecordRequestCode = 12;
    private final int stopRecordRequestCode = 13;
    /**
     * Three of these codes also serve as startActivityForResult request codes. A stop-recording
     * request sent with what 0 from the settings dialog matches no specific branch in onSucceed,
     * only the shared status retry check.
     */
    private final int settingsRequestCode = 0;
    private final int remoteRequestCode = 1;
    private final int localRequestCode = 2;
    private final int snapshotRequestCode = 3;
    private final int switchModeRequestCode = 4;
    /*画中画*/
    private Button pipFrontButton = null;
    private Button pipBackButton = null;
    private ImageButton pipSwitchButton = null;
    /**
     * One counter is shared by response retries (sent while below 2) and player-error retries
     * (sent while below 3), and onResume resets it to 0. Example: after two -256 responses it is
     * 2, so no more 3035 retries go out, but one player error still sends 3016.
     */
    private int retryCount = 0;
    private ProgressBar loadingBar;
    /**
     * Created in onCreate, played on each snapshot click and released in onDestroy.
     */
    private SoundPool soundPool;
    private int shutterSoundId;
    /**
     * Set while another activity is being opened, reset in onResume.
     */
    private boolean activityLaunching = false;
    /**
     * Set between onPause and onResume, while the stream is paused.
     */
    private volatile boolean paused = false;

    /**
     * Reused for several different prompts. Each new ButtonDialog replaces the reference, and
     * dismissConfirmDialog only reaches the latest one.
     */
    private ButtonDialog confirmDialog;
    private ProgressDialog bufferingDialog;

    /*tool bar*/
    private RelativeLayout toolbarLayout;
    private ImageButton leftButton;
    private TextView recordText;

    private ImageButton recordButton;

    //Record Icon
    private ImageView recordingIcon;

    /*replay layout*/
    private LinearLayout remoteLayout;
    private ImageButton remoteButton;

    /*Record Status*/
    private boolean recording = false;
    /**
     * Set when the frame-rate check sends a reconnect, and cleared when the 2015 request succeeds
     * or fails. While it is set, further stalls send nothing, so at most one reconnect is in
     * flight.
     */
    private boolean reconnectPending = false;

    private StatusMonitor statusMonitor;
    /**
     * sdCardMessage stays empty and sdCardStatus stays -1 until the first successful 3024 answer.
     * The click handlers show this message whenever the card is not ready.
     */
    private String sdCardMessage = "";
    private int sdCardStatus = -1;

    /**
     * 帧数监控
     */
    private Subscription frameRateSubscription;
    /**
     * The last nonzero frame rates and two tick counters used by the frame-rate monitor.
     * lowFpsCount counts one-second ticks below 5 fps, and stableFpsCount counts ticks with an
     * unchanged rate.
     */
    private float lastOutputFps;
    private float lastDecodeFps;
    private int lowFpsCount;
    private int stableFpsCount;


    /**
     * Landscape, or any orientation that is not portrait, uses the image recordButton, while
     * portrait uses the text recordText. Either one is shown only while the camera state allows
     * recording. Both are null-checked because each exists only in the layout that defines it.
     */
    private void updateRecordVisibility() {
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (CCKit.getInstance().getCameraState().recordEnabled) {
                if (recordButton != null) {
                    recordButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (recordButton != null) {
                    recordButton.setVisibility(View.GONE);
                }
            }
        } else {
            if (CCKit.getInstance().getCameraState().recordEnabled) {
                if (recordText != null) {
                    recordText.setVisibility(View.VISIBLE);
                }
            } else {
                if (recordText != null) {
                    recordText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Makes the record control match the recording flag and starts or stops the red dot blinking.
     * setCompoundDrawables needs drawables whose bounds are already set, which onCreate does
     * before any layout is built. recordingIcon is used unconditionally, so both layout setups
     * find it before calling this.
     */
    private void updateRecordUi() {
        if (recording) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                if (recordButton != null) {
                    recordButton.setEnabled(true);
                    recordButton.setImageResource(R.mipmap.ic_record_stop_lv);
                }
            } else {
                if (recordText != null) {
                    recordText.setEnabled(true);
                    recordText.setText(R.string.stop_record);
                    recordText.setCompoundDrawables(stopRecordIcon, null, null, null);
                }
            }
            // Dropping any pending blink before posting a new one keeps repeated calls from
            // queueing the runnable twice through this view. The first toggle comes after 500 ms.
            recordingIcon.removeCallbacks(blinkRunnable);
            recordingIcon.postDelayed(blinkRunnable, 500);
        } else {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                if (recordButton != null) {
                    recordButton.setEnabled(true);
                    recordButton.setImageResource(R.mipmap.ic_record_start_lv);
                }
            } else {
                if (recordText != null) {
                    recordText.setEnabled(true);
                    recordText.setText(R.string.start_record);
                    recordText.setCompoundDrawables(startRecordIcon, null, null, null);
                }
            }

            // When recording stops, blinkRunnable also stops reposting itself because it checks
            // recording. The icon is hidden here so it does not stay stuck in its visible phase.
            recordingIcon.removeCallbacks(blinkRunnable);
            if (recordingIcon != null) {
                recordingIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * loadingBar is looked up only in setupPortraitLayout, so it is null when the activity starts
     * in landscape, and the null check turns this call into a no-op then.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingBar != null) {
            loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * One listener serves every command this screen sends. what is the first argument given to
     * CameraCommands, and most branches compare it with either a request-code field or the command
     * number itself.
     */
    private final OnResponseListener<String> responseListener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {
            AppLog.debug("onStart requestCode:" + what);
        }

        @Override
        public void onFinish(int what) {

            AppLog.debug("onFinish requestCode:" + what);
            // The snapshot button was disabled on click. It is re-enabled 300 ms after the
            // snapshot request ends, whatever its result.
            if (what == snapshotRequestCode) {
                snapshotButton.postDelayed(enableSnapshotRunnable, 300);
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {

            // Response code and network time are formatted only for the debug log line below.
            int responseCode = response.getHeaders().getResponseCode();
            String result = response.get();
            String headResult = "{响应码:%1$d, 耗时:%2$d毫秒}";
            headResult = String.format(Locale.getDefault(), headResult, responseCode, response.getNetworkMillis());
            AppLog.debug("LiveView onSucceed what:" + what + ", responseCode:" + responseCode + ", headResult:" + headResult + ", result:\n" + result);


            // The 3014, 3030 and 3031 answers return early, so the shared status parse and retry
            // check below never runs for them.
            if (what == 3014) {
                ResponseParser.parseSettings(result);
                // After the settings arrive, recording is restarted if the camera supports it
                // and the local flag says it was recording.
                if (CCKit.getInstance().getCameraState().recordEnabled && recording) {
                    CameraCommands.sendCommandWithParam(startRecordRequestCode, 2001, 1, responseListener);
                }
                updateRecordVisibility();
                return;
            } else if (what == 3030) {
                // The parsed storage info is stored in the shared camera state for other screens
                // to read.
                CCKit.getInstance().getCameraState().setStorageInfo(ResponseParser.parseStorageInfo(result));
                return;
            } else if (what == 3031) {
                // The body is split in half only for logging. For an 11-character body, result1
                // gets 5 characters and result2 gets 6, and the whole body is still parsed in one
                // piece below.
                int halfLength = result.length() / 2;

                String result1 = result.substring(0, halfLength);
                String result2 = result.substring(halfLength);

                AppLog.debug(logTag, "result1:" + result1);
                AppLog.debug(logTag, "result2:" + result2);

                ResponseParser.parseDeviceCapabilities(result);
                // Runs after the capabilities are parsed so the option lists it builds use the new
                // data.
                EditDeviceActivity.translateOptions(LiveView3Activity.this);
                return;
            }

            // parse may return null, in which case status stays null. Every branch that checks
            // status equals "0" then treats the reply as a failure.
            ParseResult parseResult = ResponseParser.parse(result);
            String status = null;
            if (parseResult != null) {
                status = parseResult.status;
            }
            // Applies to any request code: a -256 or -22 status sends 3035 at most twice between
            // resumes, and the branch handling below still runs for the same response.
            if (("-256".equals(status) || "-22".equals(status)) && retryCount < 2) {
                retryCount++;
                CameraCommands.sendCommand(3035, 3035, responseListener);
            }

            // The playRequestCode answer does not check status. It clears the dialogs and the
            // spinner that onResume and the record or status paths showed, then makes sure
            // playback is running.
            if (what == playRequestCode) {
                dismissBufferingDialog();
                dismissConfirmDialog();
                setLoadingVisible(false);
                // Playback starts only when the player is idle, so a repeated answer does not
                // restart a running stream.
                if (videoPlayer != null && !videoPlayer.isPlaying()) {
                    AppLog.verbose("video play(2015)");
                    videoPlayer.play(StoragePaths.liveStreamUrl);
                }

                // Detaching and attaching again moves the player view into the current layout's
                // monitorContainer; onVideoAttached below is where this class inserts it.
                if (videoPlayer != null) {
                    detachVideo(videoPlayer);
                    attachVideo();
                }
            } else if (what == 3016) {
                dismissBufferingDialog();
                dismissConfirmDialog();
                setLoadingVisible(false);
                if (videoPlayer != null && !videoPlayer.isPlaying()) {
                    AppLog.info("video play(3016)");
                    videoPlayer.play(StoragePaths.liveStreamUrl);
                }

            } else if (what == 3024) {
                if (status != null && status.equals("0")) {//SD卡状态获取成功
                    // Integer.valueOf throws NumberFormatException if the value is null or not a
                    // whole number. The field is set before updateSdCardStatus so the click
                    // handlers see the same code.
                    sdCardStatus = Integer.valueOf(parseResult.getValue());
                    CCKit.getInstance().getCameraState().setSdCardStatus(sdCardStatus);
                    updateSdCardStatus(sdCardStatus);
                }

                updateRecordVisibility();

                // wasRecording is captured when the user leaves for the remote or settings screen
                // or toggles recording. Example: recording, then opening settings and coming back,
                // sends 2001 with 1 to start recording again instead of 2015.
                if (CCKit.getInstance().getCameraState().recordEnabled && wasRecording) {//判断之前是否处于录制状态
                    CameraCommands.sendCommandWithParam(startRecordRequestCode, 2001, 1, responseListener);
                } else {
                    CameraCommands.sendCommandWithParam(playRequestCode, 2015, 1, responseListener);
                }

                // onCreate clears the camera info, so this batch runs after the first 3024 answer.
                // Later answers skip it once a 3012 reply has stored non-null info.
                if (CCKit.getInstance().getCameraState().getCameraInfo() == null) {
                    CameraCommands.sendCommand(3012, 3012, responseListener);
                    CameraCommands.sendCommand(3029, 3029, responseListener);
                    CameraCommands.sendCommand(3014, 3014, responseListener);
                    CameraCommands.sendCommand(3030, 3030, responseListener);
                    CameraCommands.sendCommandWithString(3031, 3031, "all", responseListener);
                }

            } else if (what == 3012) {
                if (parseResult != null) {
                    CCKit.getInstance().getCameraState().setCameraInfo(parseResult.getInfo());
                }
            } else if (what == snapshotRequestCode) {
                if (status != null && status.equals("0")) {
                    Toast.makeText(LiveView3Activity.this, getString(R.string.take_pic_suc), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LiveView3Activity.this, getString(R.string.take_pic_fail), Toast.LENGTH_SHORT).show();
                }
            } else if (what == switchModeRequestCode) {
                if (status != null && status.equals("0")) {
                    CCKit.getInstance().getCameraState().setMode(2);
                    CameraCommands.sendCommandWithParam(remoteRequestCode, 3001, 2, responseListener);
                } else {
                    confirmDialog = new ButtonDialog(LiveView3Activity.this, getString(R.string.switch_mode_fail));
                    confirmDialog.show();
                }
            } else if (what == remoteRequestCode) {
                dismissBufferingDialog();
                dismissConfirmDialog();
                if (status != null && status.equals("0")) {
                    openRemoteActivity();
                } else {
                    confirmDialog = new ButtonDialog(LiveView3Activity.this, getString(R.string.switch_mode_fail));
                    confirmDialog.show();
                }
            } else if (what == 3028) {
                toolbarLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissBufferingDialog();
                    }
                }, 400);
            } else if (what == 2016) {

                AppLog.verbose("------>updateButton<------", "2016");

                if (parseResult != null && parseResult.getValue() != null && parseResult.getValue().equals("0")) {
                    recording = false;
                    updateRecordUi();
                } else {
                    recording = true;
                    updateRecordUi();
                }
            } else if (what == 2015) {
                setLoadingVisible(false);
                reconnectPending = false;
                if (videoPlayer != null && !videoPlayer.isPlaying()) {
                    AppLog.verbose(logTag, "video play(2015)");
                    videoPlayer.play(StoragePaths.liveStreamUrl);
                }
                if (videoPlayer != null) {
                    detachVideo(videoPlayer);
                    attachVideo();
                }
            } else if (what == stopRecordRequestCode) {
                dismissBufferingDialog();
                dismissConfirmDialog();
                setLoadingVisible(false);
                if (status != null && status.equals("0")) {
                    recording = false;
                    AppLog.verbose("------>updateButton<------", "stop");
                    updateRecordUi();
                    if (videoPlayer != null) {
                        detachVideo(videoPlayer);
                        //重新装载
                        attachVideo();
                        CameraCommands.sendCommand(3016, 3016, responseListener);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.stop_record_fail, Toast.LENGTH_SHORT).show();
                }
            } else if (what == startRecordRequestCode) {
                dismissBufferingDialog();
                dismissConfirmDialog();
                setLoadingVisible(false);
                if (status != null && status.equals("0")) {
                    recording = true;
                    updateRecordUi();
                    if (videoPlayer != null) {
                        detachVideo(videoPlayer);
                        //重新装载
                        attachVideo();
                        CameraCommands.sendCommand(3016, 3016, responseListener);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.start_record_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Every failure closes the buffering dialog first. Only 3016, 3035 and 2015 failures
            // get further handling.
            Throwable exception = response.getException();
            AppLog.error("onResponseListener Error:" + exception.getMessage() + ", requestCode:" + what);
            dismissBufferingDialog();

            // A message containing "Failed", "failed" or "not available" is only logged. Any other
            // 3016 or 3035 failure resends 3035 while retryCount is below 2, using the same
            // counter as the success-path retry.
            if (what == 3016 || what == 3035) {
                if (exception.getMessage() != null && (exception.getMessage().contains("Failed") || exception.getMessage().contains("failed") || exception.getMessage().contains("not available"))) {
                    AppLog.error("onResponseListener Error");
                    if (confirmDialog == null || !confirmDialog.isShowing()) {
                        AppLog.error("onResponseListener Error dialogToWiFiSetting");
                    }
                } else if (retryCount < 2) {
                    CameraCommands.sendCommand(3035, 3035, responseListener);
                    retryCount++;
                }
            } else if (what == 2015) {
                reconnectPending = false;
            }
        }
    };


    /*常见button*/
    private ImageButton snapshotButton;
    //Stop Record Icon
    private Drawable stopRecordIcon;
    //Start Record Icon
    private Drawable startRecordIcon;
    /**
     * Holds the container in the current layout. Both layout setups empty the old container before
     * inflating, because a view that still has a parent cannot be added to another one.
     */
    private FrameLayout monitorContainer;
    private boolean wasRecording = false;
    /**
     * pipMode is set only in onCreate, for one vendor and product id pair, and decides whether the
     * picture-in-picture views are wired up. sdCardReady starts true so snapshots and recording
     * are allowed before the first SD status arrives.
     */
    private boolean pipMode = false;
    private boolean sdCardReady = true;

    /**
     * The order here matters. pipMode and pipAvailable are read by the layout setup, and the
     * record drawables need their bounds before updateRecordUi runs inside it. Camera info is
     * cleared so the first 3024 answer fetches the full info batch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("LiveView onCreate");

        bufferingDialog = new ProgressDialog(this);

        soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
        shutterSoundId = soundPool.load(this, R.raw.shutter_sound, 1);

        CCKit.getInstance().getCameraState().setCameraInfo(null);

        if (CCKit.getInstance().getCameraState().getVendorId() == 654 &&
                CCKit.getInstance().getCameraState().getProductId() == 102) {
            pipMode = true;
            pipAvailable = CCKit.getInstance().getCameraState().isPipAvailable();
        }

        stopRecordIcon = getResources().getDrawable(R.mipmap.ic_record_stop);
        stopRecordIcon.setBounds(0, 0, stopRecordIcon.getMinimumWidth(), stopRecordIcon.getMinimumHeight());

        startRecordIcon = getResources().getDrawable(R.mipmap.ic_record_start);
        startRecordIcon.setBounds(0, 0, startRecordIcon.getMinimumWidth(), startRecordIcon.getMinimumHeight());

        Configuration mConfiguration = getResources().getConfiguration();
        // An orientation that is neither portrait nor landscape builds no layout here, unlike
        // onConfigurationChanged, which treats any non-portrait value as landscape.
        if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupPortraitLayout();
        } else if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupLandscapeLayout();
        }

        // The player is put in live mode, and this activity is registered as its controller so the
        // attach and error callbacks reach it.
        if (videoPlayer != null) {
            videoPlayer.setPlayBack(false);
            videoPlayer.setPlayerController(this);
        }

        // The monitor must be started first, because observeDeviceStatus attaches its listener
        // only when statusMonitor is non-null.
        startStatusMonitor();
        observeDeviceStatus();

        // The abort callback can come from another thread, so the UI change is posted to the main
        // thread. It removes the blink from toolbarLayout, where blinkRunnable reposts itself, and
        // hides the icon. onDestroy clears this listener.
        CCKit.getInstance().setAbortListener(new CCKit.AbortListener() {
            @Override
            public void onConnectionAborted() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toolbarLayout.removeCallbacks(blinkRunnable);
                        recordingIcon.setVisibility(View.GONE);
                    }
                });
            }
        });

        startFrameRateMonitor();
    }

    /**
     * Nothing is read from returning screens; the state refresh happens in onResume instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each resume shows the spinner and buffering dialog, which the play, record and failure
     * branches of the listener dismiss. The player is resumed only when returning from a screen
     * this activity opened. retryCount is reset and the 2016 and 3024 queries restart the flow.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LanguageUtil.applyLanguage(this);
        setLoadingVisible(true);
        if (bufferingDialog != null) {
            bufferingDialog.setMessage(getString(R.string.buffering));
            bufferingDialog.show();
        }

        if (videoPlayer != null) {
            videoPlayer.setPlayBack(false);
        }

        if (videoPlayer != null && activityLaunching) {
            videoPlayer.resume();
        }
        retryCount = 0;
        CameraCommands.sendCommand(2016, 2016, responseListener);
        CameraCommands.sendCommand(3024, 3024, responseListener);
        // These flags are cleared last, after activityLaunching has been read above. From then on,
        // low frame rates count toward a reconnect again.
        activityLaunching = false;
        paused = false;
    }

    /**
     * Pauses playback and sets paused, so the frame-rate monitor does not count the stopped stream
     * as stalled.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
        paused = true;
    }

    /**
     * Marks the connection closed, stops both monitors, including any pending exit timer that
     * reused frameRateSubscription, and releases the sound pool.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CCKit.getInstance().setConnected(false);
        stopStatusMonitor();
        stopFrameRateMonitor();
        CCKit.getInstance().setAbortListener(null);
        soundPool.release();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Tapping the video toggles the controls in landscape. In pip mode it slides the pip panel out
     * or in together with the toolbar; otherwise it animates the toolbar alone. In portrait the
     * tap changes no view state.
     */
    private final View.OnClickListener toolbarToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                if (pipMode) {
                    // Both views must exist in the current layout; otherwise the tap does nothing.
                    if (!(landscapePipLayout == null || snapshotButton == null)) {
                        if (landscapePipLayout.isShown()) {
                            landscapePipLayout.startAnimation(AnimationUtils.loadAnimation(LiveView3Activity.this, R.anim.trans_out_left));
                            landscapePipLayout.setVisibility(View.GONE);

                            toolbarLayout.setVisibility(View.GONE);

                            if (CCKit.getInstance().getCameraState().recordEnabled && recordButton != null) {
                                recordButton.setVisibility(View.GONE);
                            }
                        } else {
                            landscapePipLayout.startAnimation(AnimationUtils.loadAnimation(LiveView3Activity.this, R.anim.trans_in_left));
                            landscapePipLayout.setVisibility(View.VISIBLE);

                            toolbarLayout.setVisibility(View.VISIBLE);

                            if (CCKit.getInstance().getCameraState().recordEnabled && recordButton != null) {
                                recordButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    if (!(toolbarLayout == null || snapshotButton == null)) {
                        if (toolbarLayout.isShown()) {
                            toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveView3Activity.this, R.anim.topbar_translate_hide));
                            toolbarLayout.setVisibility(View.GONE);

                            if (CCKit.getInstance().getCameraState().recordEnabled && recordButton != null) {
                                recordButton.setVisibility(View.GONE);
                            }
                        } else {
                            toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveView3Activity.this, R.anim.topbar_translate_show));
                            toolbarLayout.setVisibility(View.VISIBLE);

                            if (CCKit.getInstance().getCameraState().recordEnabled && recordButton != null) {
                                recordButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } else {//竖屏
                if (pipMode) {
                    portraitPipLayout.isShown();
                }
            }
        }
    };

    /**
     * In landscape, back rotates to portrait instead of leaving. In portrait it asks before
     * disconnecting. Confirming sends 3036, marks the kit disconnected and finishes with RESULT_OK
     * and a resultCode extra of 3036.
     */
    private void handleBack() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            // Any dialog still on screen is closed first, so only the new prompt is visible.
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = new ButtonDialog(this,
                    null, getString(R.string.confirm_disconnect), getString(R.string.cancel), getString(R.string.ok));
            confirmDialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
                @Override
                public void onLeftClick(DialogInterface dialog) {
                }

                @Override
                public void onRightClick(DialogInterface dialog) {
                    CameraCommands.sendCommand(3036, 3036, responseListener);
                    CCKit.getInstance().setConnected(false);
                    Bundle data = new Bundle();
                    data.putInt("resultCode", 3036);
                    Intent intent = new Intent();
                    intent.putExtras(data);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Orientation changes rebuild the layout in place. The layout goes first so monitorContainer
     * points at the new container before the player is detached and attached into it. Record
     * visibility is refreshed because each layout uses a different record control.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtil.applyLanguage(this);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupPortraitLayout();
        } else {
            setupLandscapeLayout();
        }
        updateRecordVisibility();
        if (videoPlayer != null) {
            videoPlayer.updateConfiguration(newConfig);
            detachVideo(videoPlayer);
            attachVideo();
        }
    }

    /**
     * Leaves fullscreen, inflates the portrait layout and rebinds every view field and click
     * handler to the new views. Fields for views this layout lacks keep their previous values.
     */
    private void setupPortraitLayout() {
        if(monitorContainer != null) {
            monitorContainer.removeAllViews();
        }
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clearing the bit with AND NOT keeps every other window flag as it was.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_liveview_portrait);

        loadingBar = findViewById(R.id.loading_progressbar);

        toolbarLayout = findViewById(R.id.toolbar);
        TextView mTitle = findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.liveview_title));
        ImageButton right_btn = findViewById(R.id.right_btn);
        right_btn.setOnClickListener(this);
        right_btn.setBackgroundResource(R.drawable.bg_btn_full_screen);
        right_btn.setVisibility(View.VISIBLE);

        recordText = findViewById(R.id.txt_record);
        recordText.setOnClickListener(this);
        recordingIcon = findViewById(R.id.iv_recording);
        // Called after recordText and recordingIcon are found, since updateRecordUi uses
        // recordingIcon without a null check.
        updateRecordUi();

        if (pipMode) {
            portraitPipLayout = findViewById(R.id.layout_pip_portrait);
            pipFrontButton = findViewById(R.id.btn_pip_front);
            pipBackButton = findViewById(R.id.btn_pip_back);
            pipFbButton = findViewById(R.id.btn_pip_fb);
            pipBfButton = findViewById(R.id.btn_pip_bf);
            pipSwitchButton = findViewById(R.id.btn_pip_switch);
            // The switch button is only made visible here. If pip is not available, its visibility
            // comes from the layout, and events 1001 and 1002 change it later.
            if (pipAvailable) {
                pipSwitchButton.setVisibility(View.VISIBLE);
            }
            pipSwitchButton.setOnClickListener(this);
            pipFrontButton.setOnClickListener(pipClickListener);
            pipBackButton.setOnClickListener(pipClickListener);
            pipFbButton.setOnClickListener(pipClickListener);
            pipBfButton.setOnClickListener(pipClickListener);
        }

        snapshotButton = findViewById(R.id.snapshot_btn);
        snapshotButton.setOnClickListener(this);


        remoteLayout = findViewById(R.id.remote_layout);
        remoteLayout.setOnClickListener(this);
        remoteButton = findViewById(R.id.remote_btn);
        remoteButton.setOnClickListener(this);
        localLayout = findViewById(R.id.local_layout);
        localLayout.setOnClickListener(this);
        localButton = findViewById(R.id.local_btn);
        localButton.setOnClickListener(this);
        settingButton = findViewById(R.id.setting_btn);
        settingButton.setOnClickListener(this);
        leftButton = findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);

        monitorContainer = findViewById(R.id.monitor_container);
        // Taps on the video go to toolbarToggleListener.
        videoPlayer.setClickable(true);
        videoPlayer.setOnClickListener(toolbarToggleListener);
    }

    /**
     * Enters fullscreen and inflates the landscape layout. It binds both record controls, but
     * updateRecordVisibility in landscape only changes recordButton. The remote, local and
     * settings fields are not rebound here.
     */
    private void setupLandscapeLayout() {

        if (monitorContainer != null) {
            monitorContainer.removeAllViews();
        }
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_liveview_land3);
        toolbarLayout = findViewById(R.id.toolbar);
        toolbarLayout.setVisibility(View.VISIBLE);
        TextView mTitle = findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.liveview_title));
        leftButton = findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);
        snapshotButton = findViewById(R.id.snapshot_btn);
        snapshotButton.setOnClickListener(this);
        if (pipMode) {
            landscapePipLayout = findViewById(R.id.layout_pip_fullscreen);
            pipFrontButton = findViewById(R.id.btn_pip_front);
            pipBackButton = findViewById(R.id.btn_pip_back);
            pipFbButton = findViewById(R.id.btn_pip_fb);
            pipBfButton = findViewById(R.id.btn_pip_bf);
            pipSwitchButton = findViewById(R.id.btn_pip_switch);
            if (pipAvailable) {
                pipSwitchButton.setVisibility(View.VISIBLE);
            }
            pipFrontButton.setOnClickListener(pipClickListener);
            pipBackButton.setOnClickListener(pipClickListener);
            pipFbButton.setOnClickListener(pipClickListener);
            pipBfButton.setOnClickListener(pipClickListener);
            pipSwitchButton.setOnClickListener(this);
        }
        recordText = findViewById(R.id.txt_record);
        recordText.setOnClickListener(this);
        recordButton = findViewById(R.id.btn_record);
        recordButton.setOnClickListener(this);
        monitorContainer = findViewById(R.id.monitor_container);
        videoPlayer.setClickable(true);
        videoPlayer.setOnClickListener(toolbarToggleListener);

        recordingIcon = findViewById(R.id.iv_recording);
        updateRecordUi();
    }

    /**
     * Maps the four pip buttons to 0 (front), 1 (back), 2 (fb) and 3 (bf), with any other id
     * falling back to 0. The choice is stored in the camera state before sending 3028, so the
     * switch button cycles on from it.
     */
    private final View.OnClickListener pipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int par = 0;
            switch (view.getId()) {
                case R.id.btn_pip_front:
                    break;
                case R.id.btn_pip_back:
                    par = 1;
                    break;
                case R.id.btn_pip_fb:
                    par = 2;
                    break;
                case R.id.btn_pip_bf:
                    par = 3;
                    break;
                default:
                    break;
            }
            CCKit.getInstance().getCameraState().setPipView(par);
            CameraCommands.sendCommandWithParam(3028, 3028, par, responseListener);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pip_switch:
                // Cycles through the four views in order, and the modulo wraps 3 back to 0. The
                // value sent is read back from the camera state after setPipView.
                int nextView = (CCKit.getInstance().getCameraState().pipView + 1) % 4;
                CCKit.getInstance().getCameraState().setPipView(nextView);
                AppLog.debug("par=" + nextView);
                CameraCommands.sendCommandWithParam(3028, 3028, CCKit.getInstance().getCameraState().pipView, responseListener);
                break;
            case R.id.left_btn:
                handleBack();
                break;
            case R.id.right_btn:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case R.id.remote_layout:
            case R.id.remote_btn:
                if (recording) {
                    // With the card not ready, the message is shown instead, except when the
                    // status is 3029, which still reaches the confirm dialog.
                    if (!sdCardReady && sdCardStatus != 3029) {
                        new ButtonDialog(this, null, sdCardMessage, getString(R.string.ok)).show();
                    } else {
                        confirmDialog = new ButtonDialog(this, null, getString(R.string.playback_and_stop_record), getString(R.string.cancel), getString(R.string.ok));
                        confirmDialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
                            @Override
                            public void onLeftClick(DialogInterface dialog) {
                            }

                            @Override
                            public void onRightClick(DialogInterface dialog) {
                                if (bufferingDialog != null && !isFinishing()) {
                                    bufferingDialog.setMessage(getString(R.string.switch_mode));
                                    bufferingDialog.show();
                                }
                                // Confirming stops recording with what switchModeRequestCode; that
                                // branch then switches mode and opens the remote screen.
                                CameraCommands.sendCommandWithParam(switchModeRequestCode, 2001, 0, responseListener);
                            }
                        }

                        );
                        confirmDialog.show();
                    }
                } else {
                    if (bufferingDialog != null && !isFinishing()) {
                        bufferingDialog.setMessage(getString(R.string.switch_mode));
                        bufferingDialog.show();
                    }
                    // When not recording, no stop is needed, so the mode switch is requested
                    // directly and its answer opens RemoteActivity.
                    CCKit.getInstance().getCameraState().setMode(2);
                    CameraCommands.sendCommandWithParam(remoteRequestCode, 3001, 2, responseListener);
                }
                // Captured whether or not the dialog is confirmed. On return, the 3024 answer uses
                // it to decide whether to restart recording.
                wasRecording = recording;
                break;
            case R.id.local_layout:
            case R.id.local_btn:
                openLocalActivity();
                break;
            case R.id.txt_record:
            case R.id.btn_record:
                // The same 3029 exception as above applies here. Snapshots, by contrast, are
                // blocked whenever sdCardReady is false.
                if (!sdCardReady && sdCardStatus != 3029) {
                    new ButtonDialog(this, null, sdCardMessage, getString(R.string.ok)).show();
                } else {
                    // Both controls stay disabled until a success answer calls updateRecordUi,
                    // which enables them again. This blocks a second toggle while the first is
                    // pending.
                    if (recordText != null) {
                        recordText.setEnabled(false);
                    }

                    if (recordButton != null) {
                        recordButton.setEnabled(false);
                    }
                    setLoadingVisible(true);
                    registerStatusCallback();

                    // wasRecording follows the new intended state, so a later 3024 answer restarts
                    // recording only if the user last started it.
                    if (recording) {
                        wasRecording = false;
                        CameraCommands.sendCommandWithParam(stopRecordRequestCode, 2001, 0, responseListener);
                    } else {
                        snapshotButton.setBackgroundResource(R.drawable.bg_btn_snapshot);
                        wasRecording = true;
                        CameraCommands.sendCommandWithParam(startRecordRequestCode, 2001, 1, responseListener);
                    }
                }
                break;
            case R.id.setting_btn:
                if (recording) {
                    confirmDialog = new ButtonDialog(this, null, getString(R.string.setting_and_stop_record), getString(R.string.cancel), getString(R.string.ok));
                    confirmDialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
                        @Override
                        public void onLeftClick(DialogInterface dialog) {
                        }

                        @Override
                        public void onRightClick(DialogInterface dialog) {
                            // Confirming sends the stop only when the card is ready and opens
                            // settings right away, without waiting for the answer. The answer uses
                            // what 0, which has no branch of its own.
                            if (sdCardReady) {
                                // stop record
                                CameraCommands.sendCommandWithParam(settingsRequestCode, 2001, 0, responseListener);
                            }
                            openSettingsActivity();
                        }
                    });
                    confirmDialog.show();
                } else {
                    openSettingsActivity();
                }
                wasRecording = recording;
                break;
            // The button stays disabled until 300 ms after the snapshot request ends, which limits
            // taps to one request at a time. The shutter plays at full volume on both channels,
            // with no loop and a rate of 1.
            case R.id.snapshot_btn:
                if (sdCardReady) {
                    snapshotButton.setEnabled(false);
                    soundPool.play(shutterSoundId, 1, 1, 0, 0, 1);
                    CameraCommands.takeSnapshot(snapshotRequestCode, responseListener);
                } else {
                    new ButtonDialog(this, null, sdCardMessage, getString(R.string.ok)).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posted from onFinish of the snapshot request.
     */
    private Runnable enableSnapshotRunnable = new Runnable() {
        @Override
        public void run() {
            snapshotButton.setEnabled(true);
        }
    };

    /**
     * Toggles the red dot every 500 ms while recording and the activity is not finishing. Once
     * recording turns false it stops reposting, which ends the loop. The first post goes through
     * recordingIcon and later ones through toolbarLayout.
     */
    private final Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing() && recording) {

                if (recordingIcon != null && recordingIcon.getVisibility() == View.VISIBLE) {
                    recordingIcon.setVisibility(View.GONE);
                } else if (recordingIcon != null) {
                    recordingIcon.setVisibility(View.VISIBLE);
                }
                toolbarLayout.postDelayed(this, 500);
            }
        }
    };

    /**
     * Stopping first means a second start leaves only one running monitor.
     */
    private void startStatusMonitor() {
        stopStatusMonitor();
        statusMonitor = new StatusMonitor();
        statusMonitor.start();
    }

    /**
     * The field is nulled so a later stop or start sees no monitor.
     */
    private void stopStatusMonitor() {
        if (statusMonitor != null) {
            statusMonitor.stop();
            statusMonitor = null;
        }
    }

    /**
     * Device events arrive as strings and are handled on the main thread. "1" and "2" set the
     * recording flag and request playback, and "3" schedules an app exit. "1001" and "1002" toggle
     * pip availability, and "8" refetches settings, storage and capabilities before requesting
     * playback.
     */
    private void observeDeviceStatus() {
        if (statusMonitor != null) {
            statusMonitor.setStatusListener(new StringCallback() {
                @Override
                public void onValue(final String value) {
                    AppLog.verbose(logTag, "notifyStatus:" + value);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ("1".equals(value)) {//开始录像
                                recording = true;
                                updateRecordUi();

                                setLoadingVisible(true);
                                registerStatusCallback();
                                CameraCommands.sendCommandWithParam(playRequestCode, 2015, 1, responseListener);
                            } else if ("2".equals(value)) {//停止录像
                                recording = false;
                                updateRecordUi();

                                setLoadingVisible(true);
                                registerStatusCallback();
                                CameraCommands.sendCommandWithParam(playRequestCode, 2015, 1, responseListener);
                            } else if ("3".equals(value)) {//5秒后退出app
                                Toast.makeText(LiveView3Activity.this, getString(R.string.exit_app_after_5_seconds), Toast.LENGTH_SHORT).show();
                                stopFrameRateMonitor();
                                AppLog.debug(logTag, "=========== subscribe ==============");
                                // The exit timer reuses frameRateSubscription after the frame
                                // monitor is stopped, so onDestroy's stopFrameRateMonitor also
                                // cancels a pending exit. interval first fires after 5 seconds.
                                frameRateSubscription = Observable.interval(5, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        CCKit.getInstance().exitApp();
                                    }
                                });
                            } else if ("1001".equals(value)) {//插入画中画
                                AppLog.info(logTag, "start to plug in");
                                setLoadingVisible(true);
                                pipAvailable = true;
                                if (pipMode) {
                                    // pipSwitchButton is only bound in pip mode, which is why the
                                    // change is limited to that case.
                                    pipSwitchButton.setVisibility(View.VISIBLE);
                                }
                            } else if ("1002".equals(value)) {//拔出画中画
                                AppLog.info(logTag, "start to plug out");
                                setLoadingVisible(true);
                                pipAvailable = false;
                                if (pipMode) {
                                    pipSwitchButton.setVisibility(View.GONE);
                                }
                            } else if ("8".equals(value)) {
                                registerStatusCallback();
                                CameraCommands.sendCommand(3014, 3014, responseListener);
                                CameraCommands.sendCommand(3030, 3030, responseListener);
                                CameraCommands.sendCommandWithString(3031, 3031, "all", responseListener);
                                CameraCommands.sendCommandWithParam(playRequestCode, 2015, 1, responseListener);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * activityLaunching blocks a second launch until onResume clears it, so a double tap opens one
     * screen. The same guard is used for the local and settings screens.
     */
    private void openRemoteActivity() {
        if (!activityLaunching) {
            activityLaunching = true;
            Intent intent = new Intent(this, RemoteActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isConnected", true);
            intent.putExtras(bundle);
            startActivityForResult(intent, remoteRequestCode);
        }
    }

    private void openLocalActivity() {
        if (!activityLaunching) {
            activityLaunching = true;
            Intent intent = new Intent(this, LocalActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isConnected", true);
            intent.putExtras(bundle);
            startActivityForResult(intent, localRequestCode);
        }
    }

    private void openSettingsActivity() {
        if (!activityLaunching) {
            activityLaunching = true;
            Intent intent = new Intent(this, EditDeviceActivity.class);
            startActivityForResult(intent, settingsRequestCode);
        }
    }

    /**
     * Inserting at index 0 makes FrameLayout draw the video first, so the other children of the
     * container sit on top of it.
     */
    @Override
    public void onVideoAttached(VideoPlayView videoPlayView) {
        if (videoPlayView != null) {
            monitorContainer.addView(videoPlayView, 0);
        }
    }

    /**
     * Each player error asks for playback again through 3016 while retryCount is below 3. The
     * counter is shared with the response retries and reset only in onResume.
     */
    @Override
    public void onPlayerError(IMediaPlayer player, int what, int extra) {
        if (retryCount < 3) {
            retryCount++;
            AppLog.error("------------>ijkMediaPlayer Error<------------");
            CameraCommands.sendCommand(3016, 3016, responseListener);
        }
    }

    /**
     * Does nothing when the dialog is null or already hidden, so any branch can call it.
     */
    private void dismissBufferingDialog() {
        if (bufferingDialog != null && bufferingDialog.isShowing()) {
            bufferingDialog.dismiss();
        }
    }

    /**
     * Only the dialog currently held in confirmDialog is closed; earlier ones that were replaced
     * are not reached.
     */
    private void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    /*画中画*/
    private LinearLayout portraitPipLayout = null;
    private LinearLayout landscapePipLayout = null;


    private Button pipFbButton = null;
    private Button pipBfButton = null;

    private ImageButton spareButton = null;


    /**
     * Defaults to true and is overwritten from the camera state in onCreate only in pip mode.
     * Events 1001 and 1002 update it later.
     */
    private boolean pipAvailable = true;

    /*local view*/
    private LinearLayout localLayout;
    private ImageButton localButton;
    /*setting view*/
    private ImageButton settingButton;


    /**
     * Assumes the card is ready, then switches to not ready for each known bad code and sets the
     * matching message. Codes 1 and 3028 count as ready. Any other unknown value stays ready and
     * keeps the previous message. Example: 3029 sets not ready with the sd_card_full text and
     * shows a long toast.
     */
    private void updateSdCardStatus(int status) {

        AppLog.debug("status:" + status);

        sdCardReady = true;
        switch (status) {
            case 0:
                sdCardReady = false;
                sdCardMessage = getString(R.string.sd_card_removed);
                break;
            case 1:
                break;
            case 2:
                sdCardReady = false;
                sdCardMessage = getString(R.string.sd_card_locked);
                break;
            default:
                switch (status) {
                    case 3024:
                        sdCardReady = false;
                        sdCardMessage = getString(R.string.sd_card_err);
                        break;
                    case 3025:
                        sdCardReady = false;
                        sdCardMessage = getString(R.string.sd_card_unknown_format);
                        break;
                    case 3026:
                        sdCardReady = false;
                        sdCardMessage = getString(R.string.sd_card_unformat);
                        break;
                    case 3027:
                        sdCardReady = false;
                        sdCardMessage = getString(R.string.sd_card_not_init);
                        break;
                    case 3028:
                        sdCardReady = true;
                        sdCardMessage = getString(R.string.sd_card_init_suc);
                        break;
                    case 3029:
                        sdCardReady = false;
                        sdCardMessage = getString(R.string.sd_card_full);
                        break;
                    default:
                        break;
                }
                break;
        }

        // The toast uses the application context, so it does not depend on this activity staying
        // alive.
        if (!sdCardReady) {
            Toast.makeText(getApplicationContext(), sdCardMessage, Toast.LENGTH_LONG).show();
        }

    }
    /**
     * 帧数监控
     */
    private void startFrameRateMonitor() {
        stopFrameRateMonitor();

        AppLog.debug(logTag, "=========== subscribe ==============");
        // Polls the player once a second. Five low-rate ticks in a row (about five seconds)
        // trigger one reconnect. The counter stops rising while another activity is opening or this
        // one is paused, so a paused stream is not treated as a stall.
        frameRateSubscription = Observable.interval(1, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                // The timer runs off the main thread, so every UI action below is posted with
                // runOnUiThread. A null media player skips the tick without touching the counters.
                IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) videoPlayer.getMediaPlayer();
                if (ijkMediaPlayer == null) {
                    return;
                }
                float videoOutputFps = ijkMediaPlayer.getVideoOutputFramesPerSecond();
                float videoDecodeFps = ijkMediaPlayer.getVideoDecodeFramesPerSecond();
                // Both rates must be below 5 for a tick to count. Example: output 3 and decode 8
                // is a healthy tick and resets lowFpsCount to 0.
                if (videoOutputFps < 5 && videoDecodeFps < 5) {
                    if (!activityLaunching && !paused) {
                        lowFpsCount++;
                        AppLog.debug(logTag, "============= 小于5帧 ================");
                        // The counter resets on the fifth tick, so a longer stall retries every
                        // five seconds, each time gated by reconnectPending.
                        if (lowFpsCount == 5) {
                            lowFpsCount = 0;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppLog.debug(logTag, "================= 2015 =============");
                                    // The player is stopped before 2015 is sent with what 2015,
                                    // and that answer's branch starts playback again and clears
                                    // the flag.
                                    if (!reconnectPending) {
                                        reconnectPending = true;
                                        if(videoPlayer.isPlaying()) {
                                            videoPlayer.stop();
                                        }
                                        CameraCommands.sendCommandWithParam(2015, 2015, 1, responseListener);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    lowFpsCount = 0;
                    // A stored pair of zeros means no baseline yet, so the first healthy tick only
                    // records its rates.
                    if (lastOutputFps == 0 && lastDecodeFps == 0) {
                        lastOutputFps = videoOutputFps;
                        lastDecodeFps = videoDecodeFps;
                    } else {
                        // Identical rates on consecutive ticks raise the counter. It is only
                        // logged and reset when it reaches 10, and any change resets it.
                        if (lastOutputFps == videoOutputFps && lastDecodeFps == videoDecodeFps) {
                            stableFpsCount++;
                            // 10 seconds
                            if (stableFpsCount == 10) {
                                AppLog.debug(logTag, "================= count_2 =============");
                                stableFpsCount = 0;
                            }
                        } else {
                            stableFpsCount = 0;
                        }
                        lastOutputFps = videoOutputFps;
                        lastDecodeFps = videoDecodeFps;
                    }
                }
            }
        });
    }

    /**
     * The reference is kept after unsubscribing, so a later call unsubscribes an already ended
     * subscription again.
     */
    private void stopFrameRateMonitor() {
        if (frameRateSubscription != null) {
            AppLog.debug(logTag, "=========== unsubscribe ==============");
            frameRateSubscription.unsubscribe();
        }
    }
}
