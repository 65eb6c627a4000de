/*
 * Stand-in for Vitamio's io.vov.vitamio.MediaPlayer (not served by any registry; the real one
 * decodes with native ffmpeg). A plain player that decodes nothing; widget.VideoView drives it. It
 * hands the player work on to the plain ijk stand-in tv.danmaku.ijk.media.player.IjkMediaPlayer
 * (source, prepare with a learned duration, clock-driven position times the playback speed,
 * seek, a missing local file as an error, callbacks on the main looper and none after stop()) and
 * passes that player's callbacks on to the listeners set here, with itself as the player.
 * What is its own:
 * - A network source buffers until it is prepared: MEDIA_INFO_BUFFERING_START when it opens,
 *   then a buffering update of 100 and MEDIA_INFO_BUFFERING_END once prepared.
 * - getDuration() is -1 until the source is prepared; stop() drops the source (the ijk reset()).
 */
package io.vov.vitamio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_ERROR_UNKNOWN = IMediaPlayer.MEDIA_ERROR_UNKNOWN;
    public static final long DEFAULT_DURATION_MS = IjkMediaPlayer.DEFAULT_DURATION_MS;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    private final IjkMediaPlayer player = new IjkMediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable bufferingStarted = new Runnable() {
        @Override
        public void run() {
            if (infoListener != null) {
                infoListener.onInfo(MediaPlayer.this, MEDIA_INFO_BUFFERING_START, 0);
            }
        }
    };
    private OnPreparedListener preparedListener;
    private OnInfoListener infoListener;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnErrorListener errorListener;
    private boolean buffering;

    public MediaPlayer(Context context) {
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(MediaPlayer.this);
                }
                if (buffering) {
                    buffering = false;
                    if (bufferingUpdateListener != null) {
                        bufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, 100);
                    }
                    if (infoListener != null) {
                        infoListener.onInfo(MediaPlayer.this, MEDIA_INFO_BUFFERING_END, 0);
                    }
                }
            }
        });
        player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(MediaPlayer.this);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return errorListener != null && errorListener.onError(MediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        bufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setPlaybackSpeed(float speed) {
        player.setPlaybackParams(speed);
    }

    public void setDataSource(String source) {
        stop();
        try {
            player.setDataSource(source);
        } catch (IOException e) {
            // the ijk stand-in only keeps the source; it never throws this
            throw new IllegalStateException(e);
        }
    }

    public void prepareAsync() {
        buffering = isNetwork(player.getDataSource());
        if (buffering) {
            handler.post(bufferingStarted);
        }
        player.prepareAsync();
    }

    /** Drops the source and everything learned from it; no listener is called for it after this. */
    public void stop() {
        handler.removeCallbacks(bufferingStarted);
        buffering = false;
        player.reset();
    }

    public boolean isBuffering() {
        return buffering;
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(long msec) {
        player.seekTo(msec);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        long duration = player.getDuration();
        return duration > 0 ? duration : -1;
    }

    private static boolean isNetwork(String source) {
        return source.contains("://") && !source.startsWith("file://");
    }
}
