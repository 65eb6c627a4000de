/*
 * Drives a video player's on-screen controls: a bar with seek bar, time labels and play button,
 * plus overlays for pause, seek text, brightness and volume. All timing goes through one Handler
 * keyed by message code: 1 hides the bar, 2 refreshes progress and reschedules itself each second
 * while the bar shows and no seek is running, 3 hides the pause image, 4 applies a pending seek, 5
 * hides the overlays. show makes the bar visible, starts the refresh loop and queues a hide after
 * five seconds; hide and setFullScreen cancel the queued hide.
 */
package com.norrenia.videoijkplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrenia.videoijkplayer.media.IjkVideoView;
import com.norrenia.videoijkplayer.media.PlayerControls;

public class PlayerControllerView implements PlayerControls {
    private View rootView;
    private View controllerView;
    private IjkVideoView videoView;
    private SeekBar seekBar;
    private TextView totalTimeView, currentTimeView, seekTextView;
    private ImageView fullscreenButton, soundButton, pauseImage;
    private ImageView playButton;
    private RelativeLayout showLayout;
    private LinearLayout brightnessLayout, volumeLayout;
    private VSeekBar brightnessSeekBar, volumeSeekBar;
    private boolean controllerShowing, seeking, enabled;
    private long duration;
    private Context context;
    /**
     * The no-argument Handler binds to the constructing thread's looper, so this object must be
     * created on a thread that has one, normally the main thread, where all the view changes below
     * run.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Clearing the flag here without removing message 2 lets the refresh loop end
                    // on its next tick.
                    controllerShowing = false;
                    controllerView.setVisibility(View.GONE);
                    break;
                case 2:
                    updateProgress();
                    if (!seeking && controllerShowing) {
                        msg = obtainMessage(2);
                        sendMessageDelayed(msg, 1000);
                    }
                    break;
                case 3:
                    pauseImage.setVisibility(View.GONE);
                    break;
                case 4:
                    // -1 marks no pending seek; the position is reset after use, so a repeated
                    // message 4 does nothing.
                    if (pendingSeekPosition >= 0) {
                        videoView.seekTo((int) pendingSeekPosition);
                        pendingSeekPosition = -1;
                    }
                    break;
                case 5:
                    seekTextView.setVisibility(View.GONE);
                    brightnessLayout.setVisibility(View.GONE);
                    volumeLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private int lastVolume = -1;
    private float lastBrightness = -1.0F;
    /**
     * Position that message 4 seeks to, or -1 when there is none.
     */
    private long pendingSeekPosition = -1;

    public PlayerControllerView(Context context, View view) {
        rootView = view;
        // The given view must contain the controller and video view ids; the bar starts hidden
        // until show is called.
        controllerView = view.findViewById(R.id.media_contoller);
        videoView = view.findViewById(R.id.main_video);
        controllerView.setVisibility(View.GONE);
        controllerShowing = false;
        seeking = false;
        enabled = true;
        this.context = context;
        initViews();
    }

    public void initViews() {
        seekBar = controllerView.findViewById(R.id.seekbar);
        totalTimeView = controllerView.findViewById(R.id.all_time);
        currentTimeView = controllerView.findViewById(R.id.time);
        fullscreenButton = controllerView.findViewById(R.id.full);
        soundButton = controllerView.findViewById(R.id.sound);
        playButton = controllerView.findViewById(R.id.player_btn);
        // These views are looked up in the root view rather than the bar, so they stay reachable
        // while the bar is GONE.
        pauseImage = rootView.findViewById(R.id.pause_image);
        brightnessLayout = rootView.findViewById(R.id.brightness_layout);
        brightnessSeekBar = rootView.findViewById(R.id.brightness_seek);
        volumeLayout = rootView.findViewById(R.id.sound_layout);
        volumeSeekBar = rootView.findViewById(R.id.sound_seek);
        showLayout = rootView.findViewById(R.id.show);
        seekTextView = rootView.findViewById(R.id.seekTxt);
    }

    public void showStopState() {
        pauseImage.setVisibility(View.GONE);
        controllerView.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.video_stop_btn);
    }

    public void showCompletedState() {
        playButton.setImageResource(R.drawable.video_play_btn);
        // 100 is the end of the scale updateProgress uses, and the current-time label is copied
        // from the total so both read the same.
        seekBar.setProgress(100);
        currentTimeView.setText(totalTimeView.getText());
    }

    public void setFullScreen(boolean enabled) {
        this.enabled = enabled;
        // Drops any queued auto-hide so a stale message cannot act after the mode change; the
        // controller counts as hidden, so the refresh loop stops at its next tick.
        handler.removeMessages(1);
        controllerShowing = false;
        controllerView.setVisibility(View.GONE);
    }


    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {

    }

    @Override
    public void setAnchorView(View view) {

    }

    @Override
    public void hide() {
        // Does nothing when already hidden; otherwise stops both the refresh loop and any queued
        // auto-hide.
        if (controllerShowing) {
            handler.removeMessages(2);
            controllerShowing = false;
            handler.removeMessages(1);
            controllerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isShowing() {
        return controllerShowing;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void hideDelayed(int delay) {
        // Earlier hide requests are removed, so the latest delay is the one that counts.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, delay);
    }

    @Override
    public void show() {
        if (!enabled) {
            // 显示不需要控制器时，不显示
            return;
        }
        controllerShowing = true;
        controllerView.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(2);
        // A show while the bar is visible postpones hiding to five seconds from now.
        hideDelayed(5000);
    }

    private String formatTime(long timeMs) {
        // Splits milliseconds into fields and drops the hours field when it is zero; e.g. 3725000
        // ms gives 3725 s, so 1 h, 2 min, 5 s and "01:02:05", while 65000 ms gives "01:05".
        int totalSeconds = (int) (timeMs / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    private long updateProgress() {
        // While seeking, returns 0 without touching the views, so the user's drag is not
        // overwritten.
        if (seeking) {
            return 0;
        }

        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        this.duration = duration;

        String time = formatTime(duration);
        // The total label is rewritten only when its text changes.
        if (!time.equals(totalTimeView.getText().toString())) {
            totalTimeView.setText(formatTime(duration));

        }
        if (seekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 100L * position / duration;
                seekBar.setProgress((int) pos);
            }
            // The buffered share is shown as secondary progress on the same 0 to 100 scale.
            int percent = videoView.getBufferPercentage();
            seekBar.setSecondaryProgress(percent);
        }

        // The position is read again rather than reused; with an unknown duration of 0 the label
        // shows 00:00.
        String length = formatTime((long) videoView.getCurrentPosition());
        if (duration == 0)
            length = formatTime(0);

        currentTimeView.setText(length);

        return position;
    }

}
