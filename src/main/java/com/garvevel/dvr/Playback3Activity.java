/*
 * Plays one video, either a local file or a camera clip over HTTP, with a seek bar, play/pause and
 * center buttons, and title and controller bars that change with screen orientation. onCreate only
 * reads the intent extras. onResume calls initViews, which inflates the layout, assigns the view
 * fields, wires the listeners and hands the path to the Vitamio VideoView. Once the player is
 * prepared, progressUpdater polls every 100 ms to move the seek bar, hide the loading overlay and
 * detect the end of playback; onPause and the pause button remove it. Local clips can be deleted.
 * Network clips can be locked on the camera through CameraCommands, and the new path is returned
 * through setResult when the screen is left in portrait.
 */
package com.garvevel.dvr;

import dialog.ButtonDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevel.model.ParseResult;
import com.garvevel.util.AppLog;
import com.garvevel.util.CameraCommands;
import com.garvevel.util.CameraResponseParser;
import com.summitech.avdeo.R;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own gesture and touch listener: initViews builds gestureDetector with this
 * as the listener and sets this as videoView's touch listener.
 */
public class Playback3Activity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener {

    private ImageButton backButton;    //title的左边按钮
    private TextView titleText;       //title的文字
    private RelativeLayout progressLayout;
    private RelativeLayout playLayout;

    private LinearLayout videoLayout;
    private RelativeLayout topVideoLayout;

    private VideoView videoView;    //video展示的view
    /**
     * Looked up by the same id, R.id.iv_invisible, as hiddenLockText, so both fields refer to one
     * view and a visibility set through either one applies to both.
     */
    private TextView invisibleText;
    private TextView hiddenLockText;
    private TextView currentTimeText, totalTimeText;
    private TextView invisibleText2;
    private SeekBar seekBar;           //播放进度
    private ImageButton playPauseButton;   //播放暂停按钮
    private ImageButton centerButton;     //屏幕中间按钮
    private ImageButton deleteButton;
    private ImageView lockButton;
    private GestureDetector gestureDetector;

    private LinearLayout buttonBar;
    private RelativeLayout titleBar;
    private RelativeLayout controllerLayout;

    /**
     * Last playback position in milliseconds read by progressUpdater. initViews seeks back to it
     * after the layout is rebuilt, and the play buttons seek to it when seekOnResume is set.
     */
    private int currentPosition = 0;
    private int seekThreshold = 80;
    /**
     * Playback state the user asked for, not the player's live state. It starts true so the first
     * onPrepared starts playback on its own, and it is kept across onResume rebuilds.
     */
    private boolean isPlaying = true;
    /**
     * Set by progressUpdater when playback has stopped at position 0. A later start then seeks
     * first: the play button seeks to 0 and the center button seeks to seekPosition.
     */
    private boolean isEnd = false;
    /**
     * Set by onFling and cleared by onDown, so the finger-up that ends a swipe does not also
     * toggle the bars in onTouch.
     */
    private boolean isFlinging = false;
    /**
     * Landscape bar state, flipped on every qualifying tap in onTouch and used to restore the bars
     * when the layout is rebuilt or rotated.
     */
    private boolean barsVisible = true;
    /**
     * True while the loading overlay progressLayout is shown. progressUpdater hides it at the
     * first non-zero position.
     */
    private boolean progressVisible = false;
    /**
     * Set in onUserLeaveHint so that the next start from either play button first seeks to
     * currentPosition.
     */
    private boolean seekOnResume = false;
    /**
     * While true, progressUpdater treats a player that is stopped at position 0 as a failed start.
     * onPause clears it, and no shown code sets it back.
     */
    private boolean checkEmptyStart = true;
    /**
     * Direction of the last seek-bar drag compared with currentPosition. progressUpdater uses it
     * to hold the bar at the drag target until the player gets there.
     */
    private boolean seekForward = true;
    /**
     * The "lock" extra for network clips. When true the lock button and its label are hidden.
     */
    private boolean isLocked;
    /**
     * When true, onResume skips initViews once and then clears the flag.
     */
    private boolean skipResume = false;
    /**
     * True when the "path" extra contains "http". It selects the title text, shows the lock
     * control and hides the delete control.
     */
    private boolean isNetworkVideo = false;

    /**
     * Set only after a lock command succeeds. Both back paths then return RESULT_OK with the
     * updated paths.
     */
    private boolean fileLocked = false;
    private String remotePath;
    /**
     * Camera-side file path from the "fPath" extra, sent with the lock command and replaced by the
     * path the camera returns.
     */
    private String filePath;
    /**
     * Position saved before the lock request, so the reloaded clip resumes at the same point.
     */
    private int lockPosition = 0;

    /**
     * Seek-bar target in milliseconds set while dragging. progressUpdater copies currentPosition
     * into it on each tick it does not skip.
     */
    private int seekPosition;
    /**
     * Number of playlist entries that onFling uses for wrap-around.
     */
    private int playlistSize;


    private String pendingPath = "";
    private String pendingName = "";
    /**
     * The "pos" extra. It is handed back unchanged in the delete and lock results.
     */
    private int startPosition = 0;
    private String videoPath;
    /**
     * Created while the activity is constructed, so its posts run on the UI thread, which the view
     * updates in progressUpdater need.
     */
    private Handler handler = new Handler();
    /**
     * Paths that onFling steps through by playlistIndex.
     */
    private List<String> playlist = new ArrayList<String>(1);

    private int playlistIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
        Vitamio.isInitialized(getApplicationContext());
        Bundle bundle=getIntent().getExtras();
        videoPath=bundle.getString("path");
        Log.i("shen", "path"+ videoPath);
        // Any path containing "http" is treated as a camera clip and also reads the lock flag, the
        // camera file path and the start position. Local paths read only the path and the
        // position.
        if(videoPath != null && videoPath.contains("http")) {
            isNetworkVideo = true;
            remotePath=bundle.getString("path");
            isLocked=bundle.getBoolean("lock");
            filePath=bundle.getString("fPath");
            startPosition=bundle.getInt("pos");
            Log.i("shen", "isLocking"+isLocked);
        } else {
            isNetworkVideo = false;
            videoPath=bundle.getString("path");
            startPosition=bundle.getInt("pos");
        }

    }

    /**
     * Starts the slide-in animations, then makes the title bar and controller visible so the
     * animation plays on a shown view.
     */
    private void showBars() {
        titleBar.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.topbar_translate_show));
        controllerLayout.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.bottombar_translate_show));
        controllerLayout.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the slide-out animations before setting both bars to GONE.
     */
    private void hideBars() {
        titleBar.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.topbar_translate_hide));
        controllerLayout.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.bottombar_translate_hide));
        titleBar.setVisibility(View.GONE);
        controllerLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        // Once the activity has paused, a player found stopped at 0 is no longer reported as a
        // failed start.
        checkEmptyStart = false;
        // Stops the polling loop before pausing so no tick reads the player while the activity is
        // in the background.
        handler.removeCallbacks(progressUpdater);
        videoView.pause();
        Log.i("TestTool", "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i("TestTool", "onResume");
        // Rebuilds the whole layout and player on each resume unless skipResume asks to skip it
        // once. The restored state comes from fields such as currentPosition, isPlaying and
        // barsVisible.
        if (!skipResume) {
            initViews();
        }
        skipResume = false;
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        boolean isPortrait = false;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }
        if (isPortrait) {
            // The video view is made to fill its parent and is centered 300 ms later, after the
            // rotation has settled.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layoutParams.setMargins(0, 0, 0, 0);
                    RelativeLayout.LayoutParams lpParams =
                            new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                    lpParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    lpParams.topMargin = 0;
                    lpParams.setMargins(0, 0, 0, 0);
                    videoView.setLayoutParams(lpParams);
                }
            },300);

            buttonBar.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);

            // In portrait the center button is hidden while paused; only the play/pause icon shows
            // the state.
            if (!isPlaying) {
                centerButton.setVisibility(View.GONE);
            }
            if (!isPlaying) {
                playPauseButton.setBackgroundResource(R.mipmap.bg_btn_play);
            } else {
                playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
            }

            topVideoLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.VISIBLE);
            invisibleText.setVisibility(View.INVISIBLE);
            // The lock control appears only for network clips that did not arrive locked.
            if(isNetworkVideo) {
                if (isLocked) {
                    lockButton.setVisibility(View.GONE);
                    hiddenLockText.setVisibility(View.GONE);
                } else {
                    lockButton.setVisibility(View.VISIBLE);
                    hiddenLockText.setVisibility(View.VISIBLE);
                }
            } else {
                lockButton.setVisibility(View.GONE);
                hiddenLockText.setVisibility(View.GONE);
            }


            // After 300 ms orientationCheck animates the bars in for portrait or out for
            // landscape, whatever visibility was just set.
            handler.postDelayed(orientationCheck, 300);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            invisibleText2.setVisibility(View.GONE);
        } else {
            // Landscape hides the lock control for every clip.
            topVideoLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            invisibleText.setVisibility(View.GONE);
            lockButton.setVisibility(View.GONE);
            hiddenLockText.setVisibility(View.GONE);
            // Keeps the user's tap-toggled bar state when rotating into landscape.
            if (barsVisible) {
                buttonBar.setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.VISIBLE);
            } else {
                buttonBar.setVisibility(View.INVISIBLE);
                titleBar.setVisibility(View.INVISIBLE);
            }
            if (!isPlaying) {
                centerButton.setVisibility(View.VISIBLE);
            }
            if (!isPlaying) {
                playPauseButton.setBackgroundResource(R.mipmap.bg_btn_play);
            } else {
                playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
            }
            RelativeLayout.LayoutParams lpParams =
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            lpParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            lpParams.topMargin = 0;
            lpParams.setMargins(0, 0, 0, 0);
            videoView.setLayoutParams(lpParams);
            handler.postDelayed(orientationCheck, 300);
            // Landscape playback runs fullscreen, and portrait clears the flag again.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            invisibleText2.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Inflates the layout again and rebinds every view field, so all listeners are set again on
     * each call. It ends by loading videoPath, seeking to currentPosition and waiting for
     * onPrepared to start playback and polling.
     */
    private void initViews() {
        setContentView(R.layout.activity_playback3);
        backButton = findViewById(R.id.bar_left_imgBtn);
        titleText = findViewById(R.id.bar_gallery);
        videoView = findViewById(R.id.softMonitor);
        seekBar = findViewById(R.id.sbVideo);
        playPauseButton = findViewById(R.id.btn_playpause);
        currentTimeText = findViewById(R.id.txt_current);
        totalTimeText = findViewById(R.id.txt_total);
        buttonBar = findViewById(R.id.button_bar);
        titleBar = findViewById(R.id.title_bar);
        progressLayout = findViewById(R.id.layoutProgress);
        centerButton = findViewById(R.id.btnCenter);
        hiddenLockText = findViewById(R.id.iv_invisible);
        invisibleText2 = findViewById(R.id.iv_invisible01);
        deleteButton = findViewById(R.id.delete_btn);
        // Only local files can be deleted; the delete button is hidden for camera clips.
        deleteButton.setVisibility(isNetworkVideo ? View.GONE : View.VISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNetworkVideo) {
                    ButtonDialog dialog = new ButtonDialog(Playback3Activity.this, null,
                            getString(R.string.del_video_confirm),
                            getString(R.string.cancel), getString(R.string.ok));
                    dialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
                        @Override
                        public void onLeftClick(DialogInterface dialog) {
                        }

                        @Override
                        public void onRightClick(DialogInterface dialog) {
                            // The right (OK) button deletes the local file if it still exists,
                            // then returns result code 2 with the original "pos" so the caller can
                            // update its list.
                            File file = new File(videoPath);
                            if (file.exists()) {
                                file.delete();
                            }

                            Intent intent = new Intent();
                            intent.putExtra("pos", startPosition);
                            setResult(2, intent);
                            finish();
                        }
                    });
                    dialog.show();
                }
            }
        });
        controllerLayout = findViewById(R.id.layout_controller);
        topVideoLayout = findViewById(R.id.layout_video_Top);
        videoLayout = findViewById(R.id.layout_video);
        playLayout = findViewById(R.id.rly_play);
        invisibleText = findViewById(R.id.iv_invisible);
        // The title tells local playback apart from camera playback.
        if (!isNetworkVideo) {
            titleText.setText(getString(R.string.video));
        } else {
            titleText.setText(getString(R.string.video_playback));
        }

        // The detector is built with this activity as listener and long press enabled.
        gestureDetector = new GestureDetector(this);
        videoView.setOnTouchListener(this);
        videoView.setLongClickable(true);
        gestureDetector.setIsLongpressEnabled(true);

        // When the user had paused, the rebuilt screen shows the center button and the play icon
        // instead of starting.
        if (!isPlaying) {
            centerButton.setVisibility(View.VISIBLE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                playPauseButton.setBackgroundResource(R.mipmap.bg_btn_play);
            } else {
                playPauseButton.setBackgroundResource(R.mipmap.bg_btn_play);
            }
        }
        playPauseButton.setOnClickListener(playPauseListener);
        centerButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Restarts paused playback. After an end it seeks to
                                                // seekPosition, which progressUpdater set to 0, and
                                                // after leaving the app it seeks back to
                                                // currentPosition, then restarts polling.
                                                if (!isPlaying) {
                                                    centerButton.setVisibility(View.GONE);
                                                    Log.d("shen", " mIsEnd  " + isEnd +", mPosition "+seekPosition);
                                                    if (isEnd) {
                                                        videoView.seekTo(seekPosition);
                                                    }
                                                    Log.i("SmartDVR", "a mCurrentPosition "+currentPosition);
                                                    if (seekOnResume) {
                                                        seekOnResume = false;
                                                        Log.d("shen", " "+currentPosition);
                                                        videoView.seekTo(currentPosition);
                                                    }
                                                    videoView.start();
                                                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                                        playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
                                                    } else {
                                                        playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
                                                    }
                                                    isPlaying = true;
                                                    isEnd = false;
                                                    scheduleProgressUpdate();
                                                }
                                            }
                                        }
        );

        lockButton = findViewById(R.id.btn_lock);
        // The lock control is wired only for network clips. The branch that shows a toast can't
        // run inside it, because the isNetworkVideo check already holds.
        if (isNetworkVideo) {
            lockButton.setVisibility(isLocked ? View.GONE : View.VISIBLE);
            hiddenLockText.setVisibility(isLocked ? View.GONE : View.VISIBLE);
            lockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isNetworkVideo) {
                        Toast.makeText(getApplicationContext(), "click share", Toast.LENGTH_SHORT).show();
                    } else {
                        ButtonDialog dialog = new ButtonDialog(Playback3Activity.this, null,
                                getString(R.string.lock_confirm),
                                getString(R.string.cancel), getString(R.string.ok));
                        dialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
                            @Override
                            public void onLeftClick(DialogInterface dialog) {
                            }

                            @Override
                            public void onRightClick(DialogInterface dialog) {
                                // The position is saved and playback paused before the request, so
                                // onSucceed can reload the new path and seek back here.
                                lockPosition = (int) videoView.getCurrentPosition();
                                AppLog.log("lock current:" + lockPosition);
                                videoView.pause();
                                // Sends command 8011 with the camera file path. The same number is
                                // used as the request id ("what") passed back to the callbacks.
                                CameraCommands.sendFileCommand(8011,
                                        filePath, 8011, new OnResponseListener<String>() {
                                            @Override
                                            public void onStart(int what) {

                                            }

                                            @Override
                                            public void onSucceed(int what, Response<String> response) {
                                                // The response code and network time are formatted
                                                // only for the log line.
                                                int responseCode = response.getHeaders().getResponseCode();
                                                String result = response.get();
                                                String headResult = String.format(Locale.getDefault(),
                                                        "{响应码:%1$d, 耗时:%2$d毫秒}",
                                                        responseCode, response.getNetworkMillis());
                                                AppLog.log("onSucceed what:"
                                                        + what + ", responseCode:" + responseCode
                                                        + ", headResult:" + headResult + ", result:\n" + result);
                                                // A null parse result or a null string value keeps
                                                // the old paths, but fileLocked is still set because
                                                // the request returned.
                                                ParseResult parseResult = CameraResponseParser.parseResponse(result);
                                                if (parseResult != null) {
                                                    // The camera reports the locked file's new path. A
                                                    // path starting with "A:" is mapped to an http URL
                                                    // on the camera's address, with backslashes turned
                                                    // into slashes. If parsing fails, both paths stay
                                                    // and the old videoPath is reloaded.
                                                    String newPath = parseResult.getStrValue();
                                                    if (newPath != null) {
                                                        filePath = newPath;
                                                        videoPath = filePath.replace("A:", "http://192.168.1.254")
                                                                .replace("\\", "/");
                                                        AppLog.log("onSucceed fPath:" + filePath);
                                                    }
                                                }
                                                // This marks that a lock succeeded, so both back
                                                // paths return RESULT_OK with the new "fPath" and
                                                // "path".
                                                fileLocked = true;

                                                // The player is pointed at videoPath again and
                                                // seeked to the saved position. The lock controls
                                                // change only when the activity is not finishing.
                                                videoView.setVideoPath(videoPath);
                                                videoView.seekTo(lockPosition);
                                                if (!isFinishing()) {
                                                    lockButton.setVisibility(View.GONE);
                                                    hiddenLockText.setVisibility(View.GONE);
                                                    Toast.makeText(Playback3Activity.this,
                                                            getString(R.string.lock_suc), Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onFailed(int what, Response response) {
                                                // No UI work is done once the activity is finishing.
                                                if (!isFinishing()) {
                                                    // The clip was paused only for the lock, so it
                                                    // plays on.
                                                    if (isPlaying) {
                                                        videoView.start();
                                                    }
                                                    Toast.makeText(Playback3Activity.this,
                                                            getString(R.string.lock_fail), Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onFinish(int what) {

                                            }
                                        });

                            }
                        });
                        dialog.show();
                    }
                }
            });
        } else {
            lockButton.setVisibility(View.GONE);
            hiddenLockText.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In portrait, back finishes and returns the updated paths if a lock succeeded. In
                // landscape it forces portrait first, then after 2000 ms hands orientation back to
                // the sensor.
                Configuration config = getResources().getConfiguration();
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (isNetworkVideo && fileLocked) {
                        AppLog.info("add lock");
                        Intent intent = new Intent();
                        intent.putExtra("pos", startPosition);
                        intent.putExtra("fPath", filePath);
                        intent.putExtra("path", videoPath);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    // Without this delayed reset the screen would stay locked in portrait and
                    // ignore later rotations.
                    videoLayout.postDelayed(restoreOrientationTask, 2000);
                }
            }
        });
        // The same orientation layout as onConfigurationChanged, applied directly because
        // setContentView has just replaced all views.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.setMargins(0, 0, 0, 0);
            videoView.setLayoutParams(layoutParams);
            buttonBar.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);

            topVideoLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.VISIBLE);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            invisibleText2.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.topMargin = 0;
            videoView.setLayoutParams(layoutParams);
            lockButton.setVisibility(View.GONE);
            hiddenLockText.setVisibility(View.GONE);
            topVideoLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            invisibleText.setVisibility(View.GONE);
            if (barsVisible) {
                buttonBar.setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.VISIBLE);
            } else {
                buttonBar.setVisibility(View.INVISIBLE);
                titleBar.setVisibility(View.INVISIBLE);
            }
            if (!isPlaying) {
                centerButton.setVisibility(View.VISIBLE);
            }
            if (!isPlaying) {
                playPauseButton.setBackgroundResource(R.mipmap.bg_btn_play);
            } else {
                playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
            }
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            invisibleText2.setVisibility(View.VISIBLE);
        }

        // Dragging only updates seekPosition, the direction flag and the time label; the player
        // seeks once, when the drag ends.
        seekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        Log.i("SmartDVR", "Stop seekBar " + seekPosition+ "   "+seekBar.getProgress());
                        videoView.seekTo(seekBar.getProgress());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        Log.i("SmartDVR", "seekBar " + seekPosition);
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Progress changes made by progressUpdater's setProgress arrive with
                        // fromUser false and are ignored here.
                        if (fromUser == true) {
                            seekPosition = progress;
                            // Example: dragging from 30,000 to 10,000 ms sets seekForward false,
                            // so progressUpdater waits for the player to come back near 10,000.
                            if (seekPosition > currentPosition) {
                                seekForward = true;
                            } else {
                                seekForward = false;
                            }

                            Log.i("SmartDVR", "mPosition " + seekPosition);
                            currentTimeText.setText(formatTime(progress));
                        }
                    }
                });

        // The loading overlay stays until progressUpdater sees a non-zero position.
        progressLayout.setVisibility(View.VISIBLE);
        progressVisible = true;
        videoView.setVideoPath(videoPath);
        Log.i("SmartDVR", "path " + videoPath);
        // Returning true marks the error as handled by this listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                Log.i("SmartDVR", "what " + i);
                onPlaybackFailed();
                return true;
            }
        });

        // Restores the position after a rebuild; it is 0 on first launch.
        videoView.seekTo(currentPosition);
        videoView
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                        totalTimeText.setText(formatTime((int) videoView
                                .getDuration()));
                        if (isPlaying == true) {
                            videoView.start();
                            isPlaying = true;
                            isEnd = false;
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
                            } else {
                                playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
                            }
                        }
                        seekBar.setMax((int) videoView.getDuration());
                        scheduleProgressUpdate();
                    }
                });
    }

    /**
     * Polling loop that reposts itself every 100 ms while playing. It returns without reposting at
     * the end of the clip or on a failed start, so a later start must call scheduleProgressUpdate
     * again.
     */
    Runnable progressUpdater = new Runnable() {
        public void run() {
            currentPosition = (int) videoView.getCurrentPosition();
            int total = (int) videoView.getDuration();
            Log.i("SmartDVR", "mPosition " + seekPosition + " mCurrentPosition "
                    + currentPosition + " mIsPosition " + seekForward);
            // After a forward drag the bar is not moved until the player reaches the target, so it
            // does not jump back to the old position while the seek is under way.
            if (seekForward) {
                if (seekPosition > currentPosition) {
                    Log.i("SmartDVR","" + (seekPosition > currentPosition));
                    handler.postDelayed(progressUpdater, 100);
                    return;
                }
            } else {
                // After a backward drag it waits until the player is within 1,200 ms of the
                // target. Example: target 10,000 keeps waiting at 11,500 and goes on at 11,100.
                if (seekPosition + 1200 < currentPosition) {
                    handler.postDelayed(progressUpdater, 100);
                    Log.i("SmartDVR",
                            "" + (seekPosition + 1200 < currentPosition));
                    return;
                }
                // The backward seek is done, so the default direction is set back.
                seekForward = true;
            }
            Log.i("SmartDVR", "0 mCurrentPosition " + currentPosition);
            // Keeping seekPosition equal to the live position stops the forward check from holding
            // later ticks.
            seekPosition = currentPosition;

            seekBar.setProgress(currentPosition);
            currentTimeText.setText(formatTime(currentPosition));

            // The first non-zero position shows that video is playing, so the loading overlay is
            // removed once.
            if (currentPosition != 0 && progressVisible) {
                progressLayout.setVisibility(View.GONE);
                progressVisible = false;
            }
            // Before the first onPause, a player found stopped at 0 is handed to onPlaybackFailed
            // and polling stops. This runs before the end handling below.
            if (!videoView.isPlaying() && currentPosition == 0
                    && checkEmptyStart) {
                onPlaybackFailed();
                return;
            }
            Log.i("SmartDVR", "1 mCurrentPosition " + currentPosition);
            // When the position equals the duration, the clip has ended and the bar and label go
            // back to 00:00.
            if (currentPosition == total) {
                currentPosition = 0;
                seekPosition = 0;
                seekBar.setProgress(currentPosition);
                currentTimeText.setText(formatTime(currentPosition));
            }
            Log.i("SmartDVR", "2 mCurrentPosition " + currentPosition + " ,isPlaying " + videoView.isPlaying());
            // A stopped player at 0 is taken as the end of the clip: the play icon is shown (plus
            // the center button in landscape), isEnd is set, and polling ends without a repost.
            if (!videoView.isPlaying() && currentPosition == 0) {

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    centerButton.setVisibility(View.VISIBLE);
                    playPauseButton.setBackgroundResource(R.mipmap.bg_btn_play);
                } else {
                    playPauseButton.setBackgroundResource(R.mipmap.bg_btn_play);
                }
                isPlaying = false;
                isEnd = true;
                Log.i("SmartDVR", "4 mCurrentPosition " + currentPosition);
                videoView.pause();
                videoView.seekTo(currentPosition);
                return;
            }
            Log.i("SmartDVR", "3 mCurrentPosition " + currentPosition);
            handler.postDelayed(progressUpdater, 100);
        }
    };

    /**
     * Polling starts 300 ms after a start so the player has time to report a position.
     */
    private void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 300);
    }

    /**
     * Shows minutes and seconds only. Example: 125,400 ms gives dur 125, hrs 0, mins 2, secs 5, so
     * "02:05".
     */
    private String formatTime(int timeInMilli) {
        int dur = timeInMilli / 1000;
        int hrs = (dur / 3600);
        int mins = (dur / 60) - hrs * 60;
        int secs = (dur - (hrs * 3600)) - mins * 60;
        return String.format("%02d:%02d", mins % 60, secs);
    }

    /**
     * Toggles playback. Pausing removes the polling callback. Starting seeks to 0 after an end, or
     * to currentPosition after the user left the app, then starts polling again.
     */
    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPlaying) {

                videoView.pause();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    centerButton.setVisibility(View.VISIBLE);
                    playPauseButton.setBackgroundResource(R.mipmap.bg_btn_play);
                } else {
                    playPauseButton.setBackgroundResource(R.mipmap.bg_btn_play);
                }

                isPlaying = false;
                handler.removeCallbacks(progressUpdater);
            } else {
                Log.d("shen", " mIsEnd  " + isEnd);
                // After an end this seeks to 0, unlike the center button, which seeks to
                // seekPosition.
                if (isEnd) {
                    videoView.seekTo(0);
                }
                Log.i("SmartDVR", "a mCurrentPosition " + currentPosition);
                if (seekOnResume) {
                    seekOnResume = false;
                    Log.d("shen", " "+currentPosition);
                    videoView.seekTo(currentPosition);
                }
                videoView.start();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
                } else {
                    playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
                }
                if(centerButton!=null) {
                    centerButton.setVisibility(View.GONE);
                }
                isPlaying = true;
                isEnd = false;
                scheduleProgressUpdate();
            }
        }
    };

    private DialogInterface.OnClickListener installPlayerListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Uri uri = Uri
                    .parse("market://details?id=com.mxtech.videoplayer.ad");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            Playback3Activity.this.finish();
        }
    };

    @Override
    public boolean onDown(MotionEvent e) {
        isFlinging = false;
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        isFlinging = true;
        handler.removeCallbacks(progressUpdater);
        // Playback is stopped and the overlay shown before the path changes, so polling can't read
        // the old clip while the new one prepares.
        videoView.stopPlayback();
        progressLayout.setVisibility(View.VISIBLE);
        progressVisible = true;
        if (e1.getX() - e2.getX() > 20 && Math.abs(velocityX) > 0) {
            if (playlistIndex == playlistSize - 1) {
                playlistIndex = 0;
                videoPath = playlist.get(playlistIndex);
                videoView.setVideoPath(videoPath);
                videoView
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                totalTimeText.setText(formatTime((int) videoView
                                        .getDuration()));

                                videoView.start();
                                isPlaying = true;
                                isEnd = false;
                                playPauseButton
                                        .setBackgroundResource(R.mipmap.bg_btn_stop);
                                centerButton.setVisibility(View.GONE);
                                seekBar.setMax((int) videoView.getDuration());
                                scheduleProgressUpdate();
                            }
                        });
            } else {
                playlistIndex++;
                videoPath = playlist.get(playlistIndex);
                videoView.setVideoPath(videoPath);
                videoView
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                totalTimeText.setText(formatTime((int) videoView
                                        .getDuration()));

                                videoView.start();
                                isPlaying = true;
                                isEnd = false;
                                playPauseButton
                                        .setBackgroundResource(R.mipmap.bg_btn_stop);
                                centerButton.setVisibility(View.GONE);
                                seekBar.setMax((int) videoView.getDuration());
                                scheduleProgressUpdate();
                            }
                        });
            }

        } else if (e2.getX() - e1.getX() > 20 && Math.abs(velocityX) > 0) {
            // Moving back from the first entry wraps to the last one. These two listeners do not
            // hide the center button.
            if (playlistIndex == 0) {
                playlistIndex = playlistSize - 1;
                videoPath = playlist.get(playlistIndex);
                videoView.setVideoPath(videoPath);
                videoView
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                totalTimeText.setText(formatTime((int) videoView
                                        .getDuration()));

                                videoView.start();
                                isPlaying = true;
                                isEnd = false;
                                playPauseButton
                                        .setBackgroundResource(R.mipmap.bg_btn_stop);
                                seekBar.setMax((int) videoView.getDuration());
                                scheduleProgressUpdate();
                            }
                        });
            } else {
                playlistIndex--;
                videoPath = playlist.get(playlistIndex);
                videoView.setVideoPath(videoPath);
                videoView
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                totalTimeText.setText(formatTime((int) videoView
                                        .getDuration()));

                                videoView.start();
                                isPlaying = true;
                                isEnd = false;
                                playPauseButton
                                        .setBackgroundResource(R.mipmap.bg_btn_stop);
                                seekBar.setMax((int) videoView.getDuration());
                                scheduleProgressUpdate();
                            }
                        });
            }

        }

        // The fling is reported as not consumed even when a new clip was loaded.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.i("shen", "event.getAction()" + event.getAction() + " " + (event.getAction() & MotionEvent.ACTION_MASK));
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && isFlinging == false) {
            if (titleBar.getVisibility() == View.VISIBLE) {
                hideBars();
            } else {
                showBars();
            }
            // The flag flips only here, after the bars are animated, so it matches the state the
            // user last chose.
            barsVisible = !barsVisible;
        }
        return true;
    }

    private void onPlaybackFailed() {
    }

    /**
     * Run 300 ms after rotation; it animates the bars in for portrait and out for landscape.
     */
    private Runnable orientationCheck = new Runnable() {
        @Override
        public void run() {
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                showBars();
            } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                hideBars();
            }
        }
    };

    /**
     * Posted 2000 ms after back forces portrait, so the sensor controls orientation again.
     */
    private Runnable restoreOrientationTask = new Runnable() {
        @Override
        public void run() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Configuration config = getResources().getConfiguration();
                // Portrait leaves, returning RESULT_OK with the new paths only after a successful
                // lock on a network clip.
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (isNetworkVideo && fileLocked) {
                        AppLog.info("add lock");
                        Intent intent = new Intent();
                        intent.putExtra("pos", startPosition);
                        intent.putExtra("fPath", filePath);
                        intent.putExtra("path", videoPath);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape first rotates to portrait instead of leaving; a second back press
                    // in portrait finishes.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    videoLayout.postDelayed(restoreOrientationTask, 2000);
                }
                return false;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        Log.d("aeon", "onUserLeaveHint");
        super.onUserLeaveHint();
        // Marks that the user left the app, so the next start from either play button seeks to the
        // last polled position first.
        seekOnResume = true;
    }

}
