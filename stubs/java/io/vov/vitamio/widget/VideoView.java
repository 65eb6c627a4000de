/*
 * Stand-in for Vitamio's io.vov.vitamio.widget.VideoView (not served by any registry; the real one
 * is a SurfaceView over the native player). A plain View that draws one plain colour and drives the
 * stand-in io.vov.vitamio.MediaPlayer, which keeps the state (source, prepared, playing, position
 * by the clock, duration) in the ijk stand-in IjkMediaPlayer. As in Vitamio, start() before the source is prepared plays once it is,
 * and the listeners set on this view are called with the player.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {
    private static final int SURFACE_COLOR = Color.DKGRAY;

    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private MediaPlayer.OnErrorListener errorListener;
    private boolean targetPlaying;
    private int bufferSize;
    private final MediaPlayer player;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        player = new MediaPlayer(context);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                if (targetPlaying) {
                    mp.start();
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return infoListener != null && infoListener.onInfo(mp, what, extra);
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (bufferingUpdateListener != null) {
                    bufferingUpdateListener.onBufferingUpdate(mp, percent);
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                targetPlaying = false;
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
    }

    public void setVideoPath(String path) {
        player.setDataSource(path);
        player.prepareAsync();
        invalidate();
    }

    /**
     * The size is only kept and never reaches the player, whereas Vitamio hands it to its player
     * when it opens the video.
     */
    public void setBufferSize(int bufSize) {
        bufferSize = bufSize;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        bufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void start() {
        targetPlaying = true;
        player.start();
    }

    public void pause() {
        targetPlaying = false;
        player.pause();
    }

    /** Plays on from where pause() left off. */
    public void resume() {
        start();
    }

    /**
     * Vitamio releases its player here; this stub keeps the one player and only drops its source,
     * so a later setVideoPath loads on the same player.
     */
    public void stopPlayback() {
        targetPlaying = false;
        player.stop();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isBuffering() {
        return player.isBuffering();
    }

    public void seekTo(long msec) {
        player.seekTo(msec);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(SURFACE_COLOR);
    }
}
