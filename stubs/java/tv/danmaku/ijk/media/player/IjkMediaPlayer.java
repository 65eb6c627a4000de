/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (not served by any registry;
 * the real one decodes with native ffmpeg). A plain player that decodes nothing but keeps a
 * player's state so the code around it runs:
 * - setDataSource(String) keeps the source; prepareAsync learns a duration and posts onPrepared on
 *   the main looper (a missing local file posts onError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO)
 *   instead, then onCompletion when no listener handled it). It does not start by itself.
 * - Duration: a local file's from android.media.MediaMetadataRetriever; when that gives none (as
 *   under Robolectric, unless a test added it to ShadowMediaMetadataRetriever) DEFAULT_DURATION_MS.
 *   A network file (an http(s) URL whose last path segment has an extension) gets
 *   DEFAULT_DURATION_MS, so does a FileDescriptor; any other network source is a live stream:
 *   duration 0, it never ends.
 * - The position runs by SystemClock.uptimeMillis() while playing, capped at the duration; at the
 *   end it stops and calls onCompletion (or starts over when looping). seekTo calls onSeekComplete.
 * - While playing, the frame rates are a steady FRAMES_PER_SECOND; otherwise 0.
 * - setDisplay/setSurface fill the surface with one plain colour.
 * Callbacks are delivered on the main looper; nothing is delivered after reset() or release().
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkMediaPlayer extends AbstractMediaPlayer {
    public static final long DEFAULT_DURATION_MS = 60_000;
    public static final float FRAMES_PER_SECOND = 25f;
    private static final int SURFACE_COLOR = Color.DKGRAY;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endReached = new Runnable() {
        @Override
        public void run() {
            onEndReached();
        }
    };

    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private boolean looping;
    private long duration;
    private int videoWidth;
    private int videoHeight;
    /** Position when playback last started, paused or was sought. */
    private long basePosition;
    /** SystemClock.uptimeMillis() when basePosition was taken, while playing. */
    private long baseClock;
    private float speed = 1f;

    public IjkMediaPlayer() {
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (sh == null) {
            return;
        }
        Canvas canvas = sh.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(SURFACE_COLOR);
            sh.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (surface == null || !surface.isValid()) {
            return;
        }
        try {
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(SURFACE_COLOR);
            surface.unlockCanvasAndPost(canvas);
        } catch (IllegalArgumentException | IllegalStateException | Surface.OutOfResourcesException e) {
            // the surface cannot be drawn on from here: it stays as it is
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(uri.toString());
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        setDataSource(uri.toString());
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException {
        setDataSource("fd:" + fd);
    }

    @Override
    public synchronized void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    @Override
    public synchronized String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        final String source;
        synchronized (this) {
            if (dataSource == null) {
                throw new IllegalStateException("no data source");
            }
            source = dataSource;
        }
        final boolean missing = isLocal(source) && !localFile(source).isFile();
        final long learned = missing ? 0 : learnDuration(source);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (missing) {
                    if (!notifyOnError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO)) {
                        notifyOnCompletion();
                    }
                    return;
                }
                synchronized (IjkMediaPlayer.this) {
                    duration = learned;
                    prepared = true;
                }
                notifyOnPrepared();
                if (videoWidth > 0 && videoHeight > 0) {
                    notifyOnVideoSizeChanged(videoWidth, videoHeight, 1, 1);
                }
            }
        });
    }

    @Override
    public synchronized void start() throws IllegalStateException {
        if (!prepared || playing) {
            return;
        }
        if (duration > 0 && basePosition >= duration) {
            basePosition = 0;
        }
        playing = true;
        baseClock = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    @Override
    public synchronized void pause() throws IllegalStateException {
        if (playing) {
            basePosition = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(endReached);
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        pause();
        synchronized (this) {
            prepared = false;
        }
    }

    @Override
    public void preStop() throws IllegalStateException {
        pause();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        synchronized (this) {
            basePosition = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
            baseClock = SystemClock.uptimeMillis();
            if (!prepared) {
                return;
            }
            if (playing) {
                scheduleEnd();
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyOnSeekComplete();
            }
        });
    }

    @Override
    public synchronized boolean isPlaying() {
        return playing;
    }

    @Override
    public synchronized long getCurrentPosition() {
        if (!playing) {
            return basePosition;
        }
        long position = basePosition + (long) ((SystemClock.uptimeMillis() - baseClock) * speed);
        return duration > 0 ? Math.min(position, duration) : position;
    }

    @Override
    public synchronized long getDuration() {
        return prepared ? duration : 0;
    }

    @Override
    public void release() {
        reset();
        resetListeners();
    }

    @Override
    public synchronized void reset() {
        handler.removeCallbacksAndMessages(null);
        dataSource = null;
        prepared = false;
        playing = false;
        duration = 0;
        basePosition = 0;
        videoWidth = 0;
        videoHeight = 0;
    }

    public float getVideoOutputFramesPerSecond() {
        return isPlaying() ? FRAMES_PER_SECOND : 0f;
    }

    public float getVideoDecodeFramesPerSecond() {
        return isPlaying() ? FRAMES_PER_SECOND : 0f;
    }

    /**
     * Ignored in this stub, while the real player keeps the screen on through the display's holder
     * during playback.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public synchronized int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public synchronized int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Ignored, as no sound is played; the real player passes the volume on to its audio output.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public synchronized void setPlaybackParams(float speed) {
        basePosition = getCurrentPosition();
        baseClock = SystemClock.uptimeMillis();
        this.speed = speed;
        if (playing) {
            scheduleEnd();
        }
    }

    @Override
    public synchronized float getPlaybackParams() {
        return speed;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * The decoder names are fixed text here, while the real player reports the decoders it opened
     * for the stream.
     */
    @Override
    public MediaInfo getMediaInfo() {
        MediaInfo info = new MediaInfo();
        info.mVideoDecoder = "none";
        info.mVideoDecoderImpl = "stand-in";
        info.mAudioDecoder = "none";
        info.mAudioDecoderImpl = "stand-in";
        return info;
    }

    @Override
    public void setLogEnabled(boolean enable) {
    }

    @Override
    public boolean isPlayable() {
        return true;
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
    }

    /**
     * The sample aspect ratio is always 1:1 in this stub, while the real player reports the
     * stream's own.
     */
    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    /**
     * Ignored, so no wake lock is held, while the real player holds one of the given mode during
     * playback.
     */
    @Override
    public void setWakeMode(Context context, int mode) {
    }

    @Override
    public synchronized void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public synchronized boolean isLooping() {
        return looping;
    }

    /**
     * Always empty here, while the real player lists the stream's audio, video and subtitle
     * tracks.
     */
    @Override
    public ITrackInfo[] getTrackInfo() {
        return new ITrackInfo[0];
    }

    /** Called with the lock held, while playing. */
    private void scheduleEnd() {
        handler.removeCallbacks(endReached);
        if (duration > 0) {
            long left = (long) ((duration - getCurrentPosition()) / speed);
            handler.postDelayed(endReached, Math.max(0, left));
        }
    }

    private void onEndReached() {
        synchronized (this) {
            if (!playing) {
                return;
            }
            if (getCurrentPosition() < duration) {
                scheduleEnd();
                return;
            }
            if (looping) {
                basePosition = 0;
                baseClock = SystemClock.uptimeMillis();
                scheduleEnd();
                return;
            }
            basePosition = duration;
            playing = false;
        }
        notifyOnCompletion();
    }

    private static boolean isLocal(String source) {
        String scheme = Uri.parse(source).getScheme();
        return scheme == null || scheme.equalsIgnoreCase("file");
    }

    private static File localFile(String source) {
        return source.startsWith("file:") ? new File(Uri.parse(source).getPath()) : new File(source);
    }

    private long learnDuration(String source) {
        if (!isLocal(source)) {
            String name = Uri.parse(source).getLastPathSegment();
            boolean file = source.startsWith("fd:")
                    || source.startsWith("http") && name != null && name.contains(".");
            return file ? DEFAULT_DURATION_MS : 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(localFile(source).getPath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            videoWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
            videoHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
            long learned = parse(ms, 0);
            return learned > 0 ? learned : DEFAULT_DURATION_MS;
        } catch (RuntimeException e) {
            // not a media file the retriever reads
            return DEFAULT_DURATION_MS;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    private static int parse(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
