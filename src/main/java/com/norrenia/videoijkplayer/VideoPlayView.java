package com.norrenia.videoijkplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A player view: a SurfaceView with an IjkMediaPlayer behind it. It is used two ways: file
 * playback (setPlayBack(true), setVideoPath, then start from the prepared callback) and the live
 * stream (setPlayBack(false), play(url), which starts as soon as the stream is prepared).
 * Every control call is safe before the player is prepared and after it is released.
 */
public class VideoPlayView extends FrameLayout {

    /** Called once the source set by setVideoPath or play is ready to start. */
    public interface OnPreparedListener {
        void onPrepared();
    }

    /** The screen that hosts the view: told when the view is attached and when playing fails. */
    public interface PlayerController {
        void onVideoAttached(VideoPlayView view);

        void onPlayerError(IMediaPlayer mp, int what, int extra);
    }

    private final SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private IjkMediaPlayer mediaPlayer;
    private OnPreparedListener preparedListener;
    private PlayerController playerController;
    private String videoPath;
    private boolean playBack = true;
    /**
     * Set only by the current player's prepared callback; until then start, pause and getDuration
     * do not touch the player.
     */
    private boolean prepared = false;
    /** Start as soon as the source is prepared (play(url), or start() called before that). */
    private boolean startWhenPrepared = false;
    /**
     * Set by release() so that callbacks still queued by the freed player are dropped; open clears
     * it.
     */
    private boolean released = false;

    public VideoPlayView(Context context) {
        this(context, null);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The view is detached (the live screen moves it between containers on rotation):
                // the player keeps its state and is given the new surface when it comes.
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** true: a recorded file with its own controls; false: the camera's live stream. */
    public void setPlayBack(boolean playBack) {
        this.playBack = playBack;
    }

    /** Opens the source and prepares it; playback waits for start(). */
    public void setVideoPath(String path) {
        open(path, false);
    }

    /** Opens the source and starts it as soon as it is prepared. */
    public void play(String url) {
        open(url, true);
    }

    private void open(String path, boolean autoStart) {
        videoPath = path;
        // A view reopened after release() must deliver callbacks again.
        released = false;
        prepared = false;
        startWhenPrepared = autoStart;
        // There is one player per view: a new source resets it, and after release a new one is
        // made.
        if (mediaPlayer == null) {
            mediaPlayer = createPlayer();
        } else {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            if (playerController != null) {
                playerController.onPlayerError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private IjkMediaPlayer createPlayer() {
        final IjkMediaPlayer player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Callbacks from a released player, or from one replaced since, are ignored.
                if (released || mp != mediaPlayer) {
                    return;
                }
                prepared = true;
                if (startWhenPrepared) {
                    mp.start();
                }
                // Looked up now: the screens set the listener after the path.
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (released || mp != mediaPlayer) {
                    return true;
                }
                // An error cancels a pending start, so isPlaying reads false again.
                startWhenPrepared = false;
                if (playerController != null) {
                    playerController.onPlayerError(mp, what, extra);
                }
                return true;
            }
        });
        // A surface created before the player is attached here; a later one is attached by
        // surfaceCreated.
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
        return player;
    }

    /** Playing, or asked to start and waiting for the source to be prepared. */
    public boolean isPlaying() {
        if (mediaPlayer == null) {
            return false;
        }
        // Before prepare, a pending start counts as playing, so a start() made early reads as
        // playing.
        return prepared ? mediaPlayer.isPlaying() : startWhenPrepared;
    }

    public void start() {
        if (mediaPlayer == null) {
            return;
        }
        if (prepared) {
            mediaPlayer.start();
        } else {
            // The prepared callback starts the player.
            startWhenPrepared = true;
        }
    }

    public void pause() {
        // This also cancels a pending start, so a pause made before prepare holds.
        startWhenPrepared = false;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
        }
    }

    /** Milliseconds; a seek made before the source is prepared applies once it is. */
    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    /** Milliseconds; 0 until the source is prepared. */
    public int getDuration() {
        // The cast to int holds up to Integer.MAX_VALUE ms, about 24.8 days.
        return mediaPlayer != null && prepared ? (int) mediaPlayer.getDuration() : 0;
    }

    /** Milliseconds. */
    public int getCurrentPosition() {
        return mediaPlayer != null ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    /** Stops playing; play(url) or setVideoPath opens the source again. */
    public void stop() {
        startWhenPrepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        // A stopped player must be prepared again, so resume() reopens the source instead of
        // calling start.
        prepared = false;
    }

    public void stopPlayback() {
        stop();
    }

    /** Starts again after pause() or stop(), reopening the last source when it was stopped. */
    public void resume() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        } else if (videoPath != null) {
            open(videoPath, true);
        }
    }

    /** Frees the player; a later setVideoPath or play makes a new one. */
    public void release() {
        // Set before the player is freed, so callbacks it still delivers are dropped.
        released = true;
        prepared = false;
        startWhenPrepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // With null here, the next open creates a new player with fresh listeners.
            mediaPlayer = null;
        }
    }

    /** Releases the player and takes the view off the screen; no callback is delivered after it. */
    public void destroy() {
        release();
        preparedListener = null;
        playerController = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setPlayerController(PlayerController controller) {
        playerController = controller;
    }

    /** The screen turned: the surface fills the new size. */
    public void updateConfiguration(Configuration configuration) {
        requestLayout();
    }

    /** The IjkMediaPlayer behind the view, null before a source was opened or after release. */
    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
