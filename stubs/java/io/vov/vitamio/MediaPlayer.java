/*
 * Stand-in for Vitamio's io.vov.vitamio.MediaPlayer (not served by any registry; the real one
 * decodes with native ffmpeg). A plain player that decodes nothing but keeps a player's state, so
 * the code around it runs; widget.VideoView drives it.
 * - setDataSource keeps the source; prepareAsync prepares it: a local file's duration comes from
 *   android.media.MediaMetadataRetriever, or DEFAULT_DURATION_MS when that gives none (as under
 *   Robolectric); a network source gets DEFAULT_DURATION_MS. A missing local file is an error
 *   (MEDIA_ERROR_UNKNOWN) instead.
 * - A network source buffers until it is prepared: MEDIA_INFO_BUFFERING_START when it opens,
 *   then a buffering update of 100 and MEDIA_INFO_BUFFERING_END once prepared.
 * - The position runs by SystemClock.uptimeMillis() (times the playback speed) while playing,
 *   capped at the duration; at the end it stops playing.
 * Listeners are called on the main looper, only for the source that is current (not after stop()).
 */
package io.vov.vitamio;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final long DEFAULT_DURATION_MS = 60_000;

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

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnInfoListener infoListener;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnErrorListener errorListener;
    private String path;
    private int generation;
    private boolean prepared;
    private boolean buffering;
    private boolean playing;
    private long duration = -1;
    /** Position when playback last started, paused or was sought. */
    private long basePosition;
    /** SystemClock.uptimeMillis() when basePosition was taken, while playing. */
    private long baseClock;
    private float speed = 1f;

    public MediaPlayer(Context context) {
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
        long now = getCurrentPosition();
        this.speed = speed;
        basePosition = now;
        baseClock = SystemClock.uptimeMillis();
    }

    public void setDataSource(String source) {
        stop();
        path = source;
    }

    public void prepareAsync() {
        final String source = path;
        final int current = ++generation;
        buffering = isNetwork(source);
        if (buffering) {
            post(current, new Runnable() {
                @Override
                public void run() {
                    if (infoListener != null) {
                        infoListener.onInfo(MediaPlayer.this, MEDIA_INFO_BUFFERING_START, 0);
                    }
                }
            });
        }
        final boolean missing = !isNetwork(source) && !new File(localPath(source)).isFile();
        final long learned = missing ? -1 : learnDuration(source);
        post(current, new Runnable() {
            @Override
            public void run() {
                if (missing) {
                    if (errorListener != null) {
                        errorListener.onError(MediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                    }
                    return;
                }
                duration = learned;
                prepared = true;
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
    }

    /** Drops the source and everything learned from it; no listener is called for it after this. */
    public void stop() {
        generation++;
        path = null;
        prepared = false;
        buffering = false;
        playing = false;
        duration = -1;
        basePosition = 0;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public void start() {
        if (prepared && !isPlaying()) {
            if (basePosition >= duration) {
                basePosition = 0;
            }
            baseClock = SystemClock.uptimeMillis();
            playing = true;
        }
    }

    public void pause() {
        basePosition = getCurrentPosition();
        playing = false;
    }

    public boolean isPlaying() {
        if (playing && getCurrentPosition() >= duration) {
            basePosition = duration;
            playing = false;
        }
        return playing;
    }

    public void seekTo(long msec) {
        basePosition = Math.max(0, prepared ? Math.min(msec, duration) : msec);
        baseClock = SystemClock.uptimeMillis();
        post(generation, new Runnable() {
            @Override
            public void run() {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(MediaPlayer.this);
                }
            }
        });
    }

    public long getCurrentPosition() {
        if (!playing) {
            return basePosition;
        }
        long now = basePosition + (long) ((SystemClock.uptimeMillis() - baseClock) * speed);
        return Math.min(now, duration);
    }

    public long getDuration() {
        return prepared ? duration : -1;
    }

    private void post(final int forGeneration, final Runnable r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (forGeneration == generation) {
                    r.run();
                }
            }
        });
    }

    private static boolean isNetwork(String source) {
        return source.contains("://") && !source.startsWith("file://");
    }

    private static String localPath(String source) {
        return source.startsWith("file://") ? source.substring("file://".length()) : source;
    }

    private static long learnDuration(String source) {
        if (isNetwork(source)) {
            return DEFAULT_DURATION_MS;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(localPath(source));
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (ms != null) {
                return Long.parseLong(ms);
            }
        } catch (RuntimeException e) {
            // not a readable video: the default below
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
        return DEFAULT_DURATION_MS;
    }
}
