/*
 * Plays one video, either a file on the camera reached over HTTP or a file on the phone, in a
 * player view with custom controls. onCreate only reads the launch extras; the first onResume
 * builds the views and starts loading. The prepared listener then starts playback and a
 * Handler-driven progress loop. The loop polls the player, moves the seek bar and time text, and
 * detects the end of the video. Orientation changes swap between a framed portrait layout and a
 * full-screen landscape one. The buttons, the seek bar and the loop coordinate through the shared
 * fields mIsPlaying, active, mIsEnd, seekPosition and currentPosition.
 */
package com.garvevel.dvr;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevel.cckit.StoragePaths;
import com.garvevel.util.AppLog;
import com.garvevel.util.MediaSaver;
import com.garvevel.util.RemoteRequest;
import com.garvevel.util.ShareUtil;
import com.norrenia.videoijkplayer.VideoPlayView;
import com.summitech.avdeo.R;
import dialog.ButtonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IjkPlaybackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The play state the user asked for, not the player's own state. It starts true, so the
     * prepared listener starts playback on its own. It is cleared by pause and by the loop when
     * the video ends.
     */
    private boolean mIsPlaying = true;

    private ImageButton backButton;
    private VideoPlayView videoView;

    private ImageButton playPauseButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private RelativeLayout topBar;
    private ProgressBar progressBar;

    private TextView galleryTitle;
    private RelativeLayout playLayout;
    private ImageButton syncButton;

    /**
     * Last position in milliseconds read by the progress loop. initViews seeks to it (0 on the
     * first run), and a play after a home press seeks back to it.
     */
    private int currentPosition = 0;

    /**
     * Created with the activity, so the progress ticks it posts run on the main thread, where the
     * views may be touched.
     */
    private Handler handler = new Handler();
    private String path;
    /**
     * Set by the progress loop when the video has played to its end. The next play first seeks to
     * seekPosition, which the loop has reset to 0, so playback restarts from the beginning.
     */
    private boolean mIsEnd = false;
    private ImageButton invisibleButton;
    private FrameLayout videoLayout;
    /**
     * While true, landscape taps on the video area do not show or hide the bars.
     */
    private boolean controlsLocked = false;
    private LinearLayout buttonBar;
    /**
     * Landscape visibility of the top and bottom bars, flipped by each tap on the video area and
     * read again when the views are built.
     */
    private boolean topBarVisible = true;
    /**
     * True from the moment loading starts until the loop first reads a nonzero position; the
     * spinner stays visible while it is set.
     */
    private boolean loading = false;
    private TextView resolutionText;
    /**
     * Set by onUserLeaveHint; the next play seeks to currentPosition before starting.
     */
    private boolean pausedByHome = false;
    /**
     * False between onPause and onResume. The prepared listener neither starts playback nor
     * schedules polling while it is false.
     */
    private boolean active = true;

    private int localIndex;
    private int localCount;
    /**
     * Target in milliseconds of the latest seek-bar drag. The progress loop also sets it to each
     * position it accepts, so it serves as the loop's reference point.
     */
    private int seekPosition;
    /**
     * Direction of the latest drag, which tells the progress loop which test to use when waiting
     * for the player to reach seekPosition.
     */
    private boolean seekForward = true;
    private ImageButton cropButton;
    private ImageButton centerButton;
    private boolean mLockAdd = false;
    private int listPosition = 0;
    private String filePath;
    private TextView sizeText;
    private TextView eventTimeText;
    private TextView shareButton;
    private String eventTime = "";
    /**
     * Guards initViews so the views and player are built on the first onResume only.
     */
    private boolean isInitial = false;
    private boolean isRemote = false;
    /**
     * When true, the share button is hidden. The value is also passed to the crop screen under the
     * key "Event".
     */
    private boolean isConnected = false;
    private String resolution = "";
    private String size = "";
    /**
     * Written on the background thread in fetchVideoResolution and read by the UI runnable that
     * thread posts afterwards.
     */
    private String videoWidth = "";
    private String videoHeight = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mode 0 means a file on the camera, any other mode a file on the phone. A missing extras
        // bundle fails here.
        Bundle extras = getIntent().getExtras();
        // The list position is echoed back in the result when the screen closes with a pending
        // lock change.
        listPosition = extras.getInt("pos");
        int mode = extras.getInt("mode");
        isRemote = mode == 0;
        path = extras.getString("path");
        eventTime = extras.getString("videoTime");
        size = extras.getString("size");
        isConnected = extras.getBoolean("isConnected");

        if (isRemote) {
            // Camera files also carry a second path, returned in the same result as the list
            // position.
            filePath = extras.getString("fPath");
            AppLog.debug("Playback path:" + path);
        } else {
            resolution = extras.getString("resolution");
        }

        // For local playback, plain files in the local storage directory are listed, and the
        // position of the current path among them is noted. localIndex is -1 when the path is not
        // in that directory. Nothing is recorded when the directory is empty or cannot be read.
        if (!isRemote) {
            File localFile = new File(StoragePaths.localDir);
            File[] files = localFile.listFiles();
            AppLog.debug("Path 2 =   " + (files != null));
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (!file.isDirectory()) {
                        localFiles.add(file.getAbsolutePath());
                    }
                }
                localIndex = localFiles.indexOf(path);
                localCount = localFiles.size();
                AppLog.debug("mPosition_local " + localIndex + " mSize " + localCount);
            }
        }

    }

    private String strDuration = "";

    /**
     * The pending progress tick is removed before pausing, so no polling runs in the background.
     * mIsPlaying is left as it was, so onResume can restart playback if the user had been playing.
     */
    @Override
    protected void onPause() {
        active = false;
        handler.removeCallbacks(progressRunnable);
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        AppLog.info("ActivityonPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.info("ActivityonResume");
        active = true;
        // The first resume builds everything. Later resumes only restart the player and its
        // polling when the user had not paused.
        if (!isInitial) {
            isInitial = true;
            initViews();
        } else {
            if (mIsPlaying && videoView != null && !videoView.isPlaying()) {
                videoView.start();
                scheduleProgressUpdate();
            }
        }
        // The request runs on its own thread, and onResume does not wait for it: the reply
        // reaches the views through runOnUiThread. It runs again on every resume.
        if (isRemote) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchVideoResolution();
                }
            });
            thread.start();
        }
    }

    /**
     * Asks the camera about the current file with a query appended to its URL, then reads width
     * and height out of the reply. A null reply changes nothing.
     */
    private void fetchVideoResolution() {
        String url = path + "?custom=1&cmd=4005";
        String response = RemoteRequest.httpGet(url);
        if (response != null) {
            AppLog.debug("getRemoteVideoHeightAndWidth()==" + response);
            if (response.contains("<Status>0</Status>")) {
                // The cut starts at "<String>" itself, so the tag stays at the front of the text.
                // The width is whatever lies between the first colon and the first comma. Example:
                // for a reply of "<String>w:1920,h:1080,</String>", the cut is
                // "<String>w:1920,h:1080,", with the colon at 9 and the comma at 14, so the width
                // is "1920".
                String strResolution_WH = response.substring(response.indexOf("<String>"), response.indexOf("</String>"));

                int nLeft = strResolution_WH.indexOf(":");
                int nRight = strResolution_WH.indexOf(",");
                if (nRight > nLeft) {
                    videoWidth = strResolution_WH.substring(nLeft + 1, nRight);
                }

                // The height uses the same colon-to-comma rule on the text after the first comma.
                // In the example that text is "h:1080,", which gives "1080". Without a trailing
                // comma the height stays empty.
                if (nRight > 1 && nRight + 1 < strResolution_WH.length()) {
                    String tmp = strResolution_WH.substring(nRight + 1);
                    nLeft = tmp.indexOf(":");
                    nRight = tmp.indexOf(",");
                    if (nRight > nLeft) {
                        videoHeight = tmp.substring(nLeft + 1, nRight);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resolutionText.setText(videoWidth + "x" + videoHeight);
                    }
                });
            } else {
                // A reply without the success status hides the resolution label rather than
                // leaving it blank.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resolutionText.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * The player is released in several steps and then the field is cleared. Any callback that
     * runs after this point must not use videoView, so the progress loop is stopped first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressRunnable);
        videoView.stopPlayback();
        videoView.release();
        videoView.destroy();
        videoView = null;
    }

    /**
     * When the system delivers this callback, the existing views and player are kept and only
     * rearranged. The share dialog is closed first so it is not left over the new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ConstraintLayout.LayoutParams cl;
        if (shareDialog != null && shareDialog.isShowing() && !isFinishing()) {
            shareDialog.dismiss();
        }
        // Portrait shows the title bar, the button bar and the three info labels, and picks the
        // play or pause icon for the portrait style. The center button is hidden here even when
        // paused.
        if (isPortrait()) {
            topBar.setVisibility(View.VISIBLE);
            buttonBar.setVisibility(View.VISIBLE);
            eventTimeText.setVisibility(View.VISIBLE);
            resolutionText.setVisibility(View.VISIBLE);
            sizeText.setVisibility(View.VISIBLE);
            if (!mIsPlaying) {
                centerButton.setVisibility(View.GONE);
                playPauseButton.setBackgroundResource(R.drawable.bg_btn_play);
            } else {
                playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_pause);
            }
            invisibleButton.setVisibility(View.INVISIBLE);

            if (isRemote) {
                shareButton.setVisibility(View.GONE);
                cropButton.setVisibility(View.GONE);
            } else {
                // Crop is offered only for local files whose path does not contain ".TS" or
                // ".ts".
                if (path.contains(".TS") || path.contains(".ts")) {
                    cropButton.setVisibility(View.GONE);
                } else {
                    cropButton.setVisibility(View.VISIBLE);
                }
                syncButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
            }

            // With both sizes 0, the frame takes its size from its constraints. The width fills
            // the parent, and the ratio "1:0.8" makes the height 0.8 of the width. A vertical bias
            // of 0.4 places the frame slightly above center.
            cl = new ConstraintLayout.LayoutParams(0, 0);
            cl.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            cl.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            cl.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            cl.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            cl.dimensionRatio = "1:0.8";
            cl.verticalBias = 0.4f;
            videoLayout.setLayoutParams(cl);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // This check runs after the camera/phone branch above and overrides it. A camera file
            // therefore still gets a visible share button when not connected.
            if (isConnected) {
                shareButton.setVisibility(View.GONE);
            } else {
                shareButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Landscape hides everything but the bars and the play controls. The title bar keeps
            // its current state, because taps on the video toggle it there. The center button
            // appears only while paused.
            invisibleButton.setVisibility(View.GONE);
            syncButton.setVisibility(View.GONE);
            cropButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            eventTimeText.setVisibility(View.GONE);
            resolutionText.setVisibility(View.GONE);
            sizeText.setVisibility(View.GONE);
            if (!mIsPlaying) {
                centerButton.setVisibility(View.VISIBLE);
            }
            if (!mIsPlaying) {
                playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_cs);
            } else {
                playPauseButton.setBackgroundResource(R.drawable.bg_btn_pause_cs);
            }

            // Constrained on all four sides with no ratio, the frame fills the whole parent, and
            // the full-screen flag hides the status bar.
            cl = new ConstraintLayout.LayoutParams(0, 0);
            cl.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            cl.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            cl.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            cl.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            videoLayout.setLayoutParams(cl);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * init view
     */
    private void initViews() {
        // The player view is created in code and inserted at index 0 of the frame. That places it
        // beneath the controls already in the frame, which therefore draw on top of the video.
        setContentView(R.layout.activity_playback_ijk);
        backButton = findViewById(R.id.bar_left_imgBtn);
        galleryTitle = findViewById(R.id.bar_gallery);
        videoLayout = findViewById(R.id.video_layout);
        videoLayout.setOnClickListener(this);
        videoView = new VideoPlayView(this);
        videoView.setPlayBack(true);
        videoLayout.addView(videoView, 0);
        seekBar = findViewById(R.id.sbVideo);
        playPauseButton = findViewById(R.id.btn_playpause);
        currentTimeText = findViewById(R.id.txt_current);
        totalTimeText = findViewById(R.id.txt_total);
        topBar = findViewById(R.id.title_bar);
        progressBar = findViewById(R.id.progressBar);
        centerButton = findViewById(R.id.btnCenter);
        eventTimeText = findViewById(R.id.txtEventTime);
        eventTimeText.setText(eventTime);
        resolutionText = findViewById(R.id.txtResolution);
        sizeText = findViewById(R.id.txtSize);
        syncButton = findViewById(R.id.btn_sync);
        syncButton.setOnClickListener(this);
        cropButton = findViewById(R.id.btn_crop_video);
        cropButton.setOnClickListener(this);
        invisibleButton = findViewById(R.id.btn_invisible);
        shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);

        buttonBar = findViewById(R.id.layoutButtonBar);
        playLayout = findViewById(R.id.rly_play);
        // Phone files show the resolution passed in at launch. Camera files fill it in later from
        // fetchVideoResolution.
        if (!isRemote) {
            if (resolution != null) {
                resolutionText.setText(resolution);
            }
            if (size != null) {
                sizeText.setText(size);
            }
            galleryTitle.setText(getText(R.string.video));
            // Crop is offered only when the path does not contain ".TS" or ".ts", the same rule
            // applied on rotation.
            if (path.contains(".TS") || path.contains(".ts")) {
                cropButton.setVisibility(View.GONE);
            } else {
                cropButton.setVisibility(View.VISIBLE);
            }
            syncButton.setVisibility(View.VISIBLE);
        } else {
            galleryTitle.setText(getText(R.string.video_playback));
            if (size != null) {
                sizeText.setText(size);
            }
            cropButton.setVisibility(View.GONE);
            syncButton.setVisibility(View.GONE);
        }

        if (isConnected) {
            shareButton.setVisibility(View.GONE);
        } else {
            shareButton.setVisibility(View.VISIBLE);
        }
        if (!mIsPlaying) {
            centerButton.setVisibility(View.VISIBLE);
            if (!isPortrait()) {
                playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_cs);
            } else {
                playPauseButton.setBackgroundResource(R.drawable.bg_btn_play);
            }
        }

        playPauseButton.setOnClickListener(this);
        centerButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        // Sets up the same portrait or landscape arrangement as onConfigurationChanged, for
        // whichever orientation the screen has when the views are first built.
        if (isPortrait()) {
            topBar.setVisibility(View.VISIBLE);
            eventTimeText.setVisibility(View.VISIBLE);
            resolutionText.setVisibility(View.VISIBLE);
            sizeText.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams cl = new ConstraintLayout.LayoutParams(0, 0);
            cl.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            cl.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            cl.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            cl.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            cl.dimensionRatio = "1:0.8";
            cl.verticalBias = 0.4f;
            videoLayout.setLayoutParams(cl);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            cropButton.setVisibility(View.GONE);
            syncButton.setVisibility(View.GONE);
            invisibleButton.setVisibility(View.GONE);
            if (topBarVisible) {
                topBar.setVisibility(View.VISIBLE);
            } else {
                topBar.setVisibility(View.INVISIBLE);
            }
            eventTimeText.setVisibility(View.GONE);
            resolutionText.setVisibility(View.GONE);
            sizeText.setVisibility(View.GONE);
            if (!mIsPlaying) {
                centerButton.setVisibility(View.VISIBLE);
            }
            if (!mIsPlaying) {
                playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_cs);
            } else {
                playPauseButton.setBackgroundResource(R.drawable.bg_btn_pause_cs);
            }
            ConstraintLayout.LayoutParams cl = new ConstraintLayout.LayoutParams(0, 0);
            cl.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            cl.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            cl.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            cl.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            videoLayout.setLayoutParams(cl);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The spinner is shown and loading set before the path is handed over, so the loop can
        // hide the spinner once a nonzero position arrives. The player starts from
        // currentPosition, which is 0 the first time.
        seekBar.setOnSeekBarChangeListener(seekListener);
        progressBar.setVisibility(View.VISIBLE);
        loading = true;
        videoView.setVideoPath(path);
        AppLog.info("path " + path);
        videoView.seekTo(currentPosition);
        videoView.setOnPreparedListener(preparedListener);
    }

    /**
     * The first tick comes after 300 ms, and each tick then reposts itself every 100 ms. Every
     * call queues one more tick, so polling stops only through removeCallbacks or when the loop
     * returns without reposting.
     */
    private void scheduleProgressUpdate() {
        handler.postDelayed(progressRunnable, 300);

    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * When set for a camera file, leaving the screen returns the list position and both paths as
     * an OK result.
     */
    private boolean addLockPending = false;

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {

            // The back button sets the result before finish(). It then uses a slide-right
            // transition.
            case R.id.bar_left_imgBtn:
                // The result carries the list position and paths back only for camera files with
                // a pending lock change.
                if (isRemote && addLockPending) {
                    AppLog.warn("add lock");
                    Intent mIntent = new Intent();
                    mIntent.putExtra("pos", listPosition);
                    mIntent.putExtra("fPath", filePath);
                    mIntent.putExtra("path", path);
                    setResult(RESULT_OK, mIntent);
                }
                finish();
                overridePendingTransition(R.anim.trans_in_left, R.anim.trans_out_right);
                break;
            case R.id.btn_playpause:
                // Pausing also removes the pending tick, so the loop cannot flip the icon or mark
                // the end while paused. The center play button appears only in landscape.
                if (mIsPlaying) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    if (!isPortrait()) {
                        centerButton.setVisibility(View.VISIBLE);
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_cs);
                    } else {
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_play);
                    }
                    mIsPlaying = false;
                    handler.removeCallbacks(progressRunnable);
                } else {
                    AppLog.debug(" mIsEnd  " + mIsEnd);
                    // After an end, playback restarts from seekPosition, which the loop has reset
                    // to 0. A seek back to currentPosition after a home press comes second and
                    // wins when both apply.
                    if (mIsEnd) videoView.seekTo(seekPosition);
                    AppLog.info("a mCurrentPosition " + currentPosition);
                    if (pausedByHome) {
                        pausedByHome = false;
                        AppLog.debug(" " + currentPosition);
                        videoView.seekTo(currentPosition);
                    }
                    videoView.start();
                    if (!isPortrait()) {
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_pause_cs);
                    } else {
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_pause);
                    }
                    if (centerButton != null)
                        centerButton.setVisibility(View.GONE);

                    mIsPlaying = true;
                    mIsEnd = false;
                    scheduleProgressUpdate();


                }
                break;
            /*
             * play in the center
             */
            case R.id.btnCenter:
                // Does the same as resuming through the play/pause button, but acts only while
                // paused.
                if (!mIsPlaying) {
                    centerButton.setVisibility(View.GONE);
                    AppLog.debug(" mIsEnd  " + mIsEnd + ", mPosition " + seekPosition);
                    if (mIsEnd) videoView.seekTo(seekPosition);
                    AppLog.info("a mCurrentPosition " + currentPosition);
                    if (pausedByHome) {
                        pausedByHome = false;
                        AppLog.debug(" home press position:" + currentPosition);
                        videoView.seekTo(currentPosition);
                    }
                    videoView.start();
                    if (!isPortrait()) {
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_pause_cs);
                    } else {
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_pause);
                    }
                    mIsPlaying = true;
                    mIsEnd = false;
                    scheduleProgressUpdate();
                }
                break;
            case R.id.btn_crop_video:
                // Opens the trim screen for this file with single-top and closes the player, so
                // returning from the editor does not land back here.
                intent = new Intent(this, VideoEditActivity.class);

                Bundle b = new Bundle();
                //把字符串传入Bundle对象中,Bundle就像一个Map,可用于存放各种类型的数据
                b.putString("path", path);
                b.putBoolean("Event", isConnected);
                intent.putExtras(b);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.video_layout:
                // Only landscape reacts to taps on the video area: each tap slides both bars out
                // or back in and flips topBarVisible. The bars are set INVISIBLE rather than GONE,
                // so the layout around them does not move.
                if (!isPortrait()) {
                    if (controlsLocked) {
                        return;
                    }
                    if (topBarVisible) {
                        Animation hideTopBarAnimation = AnimationUtils.loadAnimation(
                                IjkPlaybackActivity.this, R.anim.topbar_translate_hide);
                        topBar.startAnimation(hideTopBarAnimation);
                        topBar.setVisibility(View.INVISIBLE);
                        Animation hideBottomBarAnimation = AnimationUtils.loadAnimation(
                                IjkPlaybackActivity.this, R.anim.bottombar_translate_hide);
                        buttonBar.startAnimation(hideBottomBarAnimation);
                        buttonBar.setVisibility(View.INVISIBLE);
                    } else {
                        Animation showTopBarAnimation = AnimationUtils.loadAnimation(
                                IjkPlaybackActivity.this, R.anim.topbar_translate_show);
                        topBar.startAnimation(showTopBarAnimation);
                        topBar.setVisibility(View.VISIBLE);
                        Animation showBottomBarAnimation = AnimationUtils.loadAnimation(
                                IjkPlaybackActivity.this, R.anim.bottombar_translate_show);
                        buttonBar.startAnimation(showBottomBarAnimation);
                        buttonBar.setVisibility(View.VISIBLE);
                    }
                    topBarVisible = !topBarVisible;
                }
                break;
            /*
             * share
             */
            case R.id.btn_share:
                // Sharing is abandoned when the network check fails.
                if (!LocalActivity.checkNetworkBeforeShare(this)) {
                    return;
                }
                AppLog.info("start shareFiles");
                File shareFile = new File(path);
                long size = shareFile.length();
                // 20 * 1024 * 1024 is 20,971,520 bytes. A larger file first shows a notice, and
                // sharing goes ahead only when its single button is pressed. The return skips the
                // direct share below.
                if (size > 20 * 1024 * 1024) {
                    shareDialog = new ButtonDialog(IjkPlaybackActivity.this, null,
                            getString(R.string.share_video_limited), getString(R.string.ok));
                    shareDialog.setSingleListener(new ButtonDialog.SingleButtonListener() {
                        @Override
                        public void onSingleClick(DialogInterface dialog) {
                            ShareUtil.shareText(IjkPlaybackActivity.this,
                                    getString(R.string.share),
                                    getString(R.string.share),
                                    "video share", path, "video/*");
                        }
                    });
                    shareDialog.show();
                    return;
                }
                ShareUtil.shareText(this,
                        getString(R.string.share),
                        getString(R.string.share),
                        "video share", path, "video/*");
                break;
            /*
             * synchronize the file to album
             */
            case R.id.btn_sync:
                AppLog.debug("Playback path:" + path);
                File file = new File(path);
                AppLog.debug("Playback path:" + file.getAbsolutePath());
                // The file is handed to the media scanner and also written to the media store. The
                // type is looked up from the "mp4" extension whatever the file's real extension
                // is.
                Intent intents = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intents.setData(Uri.fromFile(file));
                sendBroadcast(intents);
                MediaSaver mediaSaver = new MediaSaver(this);
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp4");
                mediaSaver.setListener(new MediaSaver.SaveListener() {
                    @Override
                    public void onSuccess() {
                        AppLog.info("同步成功");
                        // The toast is posted with runOnUiThread, so it shows whichever thread the
                        // saver calls back on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.sync_album), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        AppLog.warn("同步失败");
                    }
                });
                mediaSaver.saveToMediaStore(IjkPlaybackActivity.this, file.getAbsolutePath(), mime);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button: the default handling runs, the result is set only for a camera
        // file with a pending lock change, and the same slide transition is used.
        super.onBackPressed();
        if (isRemote && addLockPending) {
            AppLog.warn("add lock");
            Intent mIntent = new Intent();
            mIntent.putExtra("pos", listPosition);
            mIntent.putExtra("fPath", filePath);
            mIntent.putExtra("path", path);
            setResult(RESULT_OK, mIntent);
        }
        finish();
        overridePendingTransition(R.anim.trans_in_left, R.anim.trans_out_right);
    }

    /**
     * Kept in a field so a rotation can dismiss the dialog while it is showing.
     */
    private ButtonDialog shareDialog = null;

    /**
     * waiting for load complete
     */
    private VideoPlayView.OnPreparedListener preparedListener = new VideoPlayView.OnPreparedListener() {
        @Override
        public void onPrepared() {
            totalTimeText.setText(formatTime(videoView.getDuration()));
            // Playback starts automatically only if the user has not paused in the meantime and the
            // screen is in front; otherwise onResume starts it and its polling.
            if (mIsPlaying && active) {
                videoView.start();
                mIsPlaying = true;
                mIsEnd = false;
                if (!isPortrait()) {
                    playPauseButton.setBackgroundResource(R.drawable.bg_btn_pause_cs);
                } else {
                    playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_pause);
                }
            }
            // The bar's maximum is the duration in milliseconds, so a progress value is a play
            // position in milliseconds. A polling tick is queued only while the screen is active;
            // otherwise onResume queues one.
            seekBar.setMax(videoView.getDuration());
            if (active) {
                scheduleProgressUpdate();
            }
        }
    };

    /**
     * drag seekbar
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the target. seekForward records the direction of the seek,
            // which the progress loop uses to decide when the player has caught up.
            if (fromUser) {
                // Example: dragging from 10,000 to 60,000 sets seekForward, and dragging from
                // 60,000 to 10,000 clears it. Only the time text follows the thumb while dragging.
                seekPosition = progress;
                if (seekPosition > currentPosition) {
                    seekForward = true;
                } else {
                    seekForward = false;
                }

                AppLog.info("mPosition " + seekPosition);
                currentTimeText.setText(formatTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            AppLog.info("seekBar " + seekPosition);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {


            AppLog.info("Stop seekBar " + seekPosition + "   " + seekBar.getProgress());
            // The player seeks only once, when the thumb is released, not on every drag step.
            videoView.seekTo(seekBar.getProgress());
            seekPosition = seekBar.getProgress();
        }
    };

    /**
     * The playing schedule message loop
     */
    Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            // Each tick reads the position and duration in milliseconds from the player.
            currentPosition = videoView.getCurrentPosition();
            int mDuration = videoView.getDuration();

            AppLog.info("mPosition " + seekPosition + " mCurrentPosition " + currentPosition + " seekForward " + seekForward
                    + " mDuration " + mDuration);

            // After a forward seek, the bar is frozen until the player reaches the target, so the
            // thumb does not jump back. Example: after dragging to 60,000, a report of 10,200 just
            // reposts the tick after 100 ms.
            if (seekForward) {
                if (seekPosition > currentPosition) {
                    AppLog.info("" + (seekPosition > currentPosition));
                    handler.postDelayed(progressRunnable, 100);
                    return;
                }
            } else {
                // After a backward seek, the player may still report the old position for a while,
                // so a margin of 1,200 ms is allowed. Example: after dragging back to 10,000,
                // reports above 11,200 are ignored. The first report at or below that flips
                // seekForward back to true.
                if (seekPosition + 1200 < currentPosition) {
                    handler.postDelayed(progressRunnable, 100);

                    AppLog.info("" + (seekPosition + 1200 < currentPosition));
                    return;
                }
                seekForward = !seekForward;

            }

            // Once the player is in step, the target is pulled along with the position. That keeps
            // the forward test above from holding back later ticks.
            seekPosition = currentPosition;
            seekBar.setProgress(currentPosition);
            currentTimeText.setText(formatTime(currentPosition));

            if (currentPosition != 0 && loading) {
                progressBar.setVisibility(View.GONE);
                loading = false;
            }

            // While the activity is in the foreground, a zero position with videoView.isPlaying() false
            // ends the loop without marking the end. Polling starts again from play or resume.
            if (!videoView.isPlaying() && currentPosition == 0 && active) {
                return;
            }

            // Within 500 ms of the end counts as the end. Example: with a duration of 30,000, a
            // position of 29,600 gives 30,100, so the bar and time text reset to 0.
            if (currentPosition == mDuration || (currentPosition + 500) >= mDuration) {
                currentPosition = 0;
                seekPosition = 0;
                seekBar.setProgress(currentPosition);
                currentTimeText.setText(formatTime(currentPosition));
            }

            // When the player has stopped at the end, the screen switches to the paused state and
            // sets mIsEnd. The player is sent back to 0, and the loop ends without reposting. If
            // the player is still running in its last 500 ms, only the displayed 0 is shown for
            // that tick and polling continues.
            if (!videoView.isPlaying() && currentPosition == 0) {
                if (!isPortrait()) {
                    centerButton.setVisibility(View.VISIBLE);
                    playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_cs);
                } else {
                    playPauseButton.setBackgroundResource(R.drawable.bg_btn_play);
                }
                mIsPlaying = false;
                mIsEnd = true;
                AppLog.info("4 mCurrentPosition " + currentPosition);

                if (videoView.isPlaying()) videoView.pause();
                videoView.seekTo(currentPosition);
                return;

            }
            AppLog.info("3 mCurrentPosition " + currentPosition);
            handler.postDelayed(progressRunnable, 100);

        }
    };

    /**
     * local file path list
     */
    private List<String> localFiles = new ArrayList<>(1);

    @Override
    protected void onUserLeaveHint() {
        AppLog.debug("onUserLeaveHint");
        super.onUserLeaveHint();
        pausedByHome = true;
    }

    /**
     * Converts milliseconds to "mm:ss". The minutes wrap at 60, so hours are dropped. Example:
     * 3,725,000 gives 3,725 seconds, which is 62 minutes (shown as 02) and 5 seconds, so "02:05".
     */
    private String formatTime(int time) {
        int dur = time / 1000;
        int min = dur / 60;
        min = min % 60;
        int sec = dur % 60;
        return String.format("%02d:%02d", min, sec);
    }

}
