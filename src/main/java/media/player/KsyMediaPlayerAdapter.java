/*
 * Adapts a KSYMediaPlayer to the AbstractMediaPlayer interface so callers can drive it like any
 * other engine. Most methods forward straight to the wrapped player. Events come back through one
 * WeakListener registered under several callback types, which forwards them to the base class
 * notify methods. The adapter keeps the last string data source, a released flag that is checked
 * before setting the display, and decoder info in a static cache shared by all instances. reset
 * and release call resetListeners and then register the WeakListener again.
 */
package media.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.b_2;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.MediaInfo;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.pragma.DebugLog;

/**
 * File: KsyMediaPlayerAdapter
 * Description: Ksy播放器
 */
public class KsyMediaPlayerAdapter extends AbstractMediaPlayer {
    private KSYMediaPlayer player;
    private WeakListener listener;
    /**
     * Set by release and checked only in setDisplay, where it stops further display changes.
     */
    private boolean released;
    /**
     * Only the String overload of setDataSource records this; the other overloads leave it as it
     * was, which is null if never set.
     */
    private String dataSource;
    /**
     * Guards player creation and setDisplay; the other calls do not take it.
     */
    private Object lock = new Object();
    /**
     * Static, so info cached by one adapter is returned by every other adapter whose player gives
     * none.
     */
    private static MediaInfo cachedMediaInfo;

    /**
     * logLevel is passed to the player as a float. Without hardware decoding the player keeps its
     * own default decode mode.
     */
    public KsyMediaPlayerAdapter(Context context, boolean useHardwareDecoded,
                                 int logLevel) {
        synchronized (lock){
            player = new KSYMediaPlayer.a_2(context).a();
        }

        player.c((float) logLevel);
        // set hardware decode
        if (useHardwareDecoded) {
            player.a(KSYMediaPlayer.b_2.KSY_DECODE_MODE_AUTO);
        }
        // The listener must exist before attachListeners runs, since that method registers this
        // field.
        listener = new WeakListener(this);
        attachListeners();
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // After release, this is a no-op instead of a call into the released player.
        synchronized (lock){
            if (!released){
                player.a(sh);
            }
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException {
        player.a(context, uri);
    }

    @Override
    public void setDataSource(Context context, Uri uri,
                              Map<String, String> headers) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        player.a(context, uri, headers);
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException,
            IllegalArgumentException, IllegalStateException {
        player.a(fd);
    }

    @Override
    public void setDataSource(String path) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        this.dataSource = path;
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme) && scheme.equalsIgnoreCase("file")) {
            player.a(uri.getPath());
        } else {
            player.a(path);
        }
    }

    @Override
    public void setDataSource(IMediaDataSource mediaDataSource) {
        // not support
        super.setDataSource(mediaDataSource);
    }

    @Override
    public String getDataSource() {
        return this.dataSource;
    }

    @Override

    public void prepareAsync() throws IllegalStateException {
        player.e();
    }

    @Override
    public void start() throws IllegalStateException {
        player.f();
    }


    @Override
    public void stop() throws IllegalStateException {
        player.g();
    }

    @Override
    public void pause() throws IllegalStateException {
        player.h();
    }

    /**
     * Makes the same player call as pause.
     */
    @Override
    public void preStop() throws IllegalStateException {
        player.h();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.a(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return player.a();
    }

    @Override
    public int getVideoHeight() {
        return player.b();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        player.a(msec);
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    /**
     * The flag is set before the player call, so later setDisplay calls are skipped. Afterwards
     * resetListeners runs and the WeakListener is registered on the player again.
     */
    @Override
    public void release() {
        released = true;
        player.l();
        resetListeners();
        attachListeners();
    }

    @Override
    public void reset() {
        // An IllegalStateException from the player is logged and swallowed, so the listener steps
        // below still run.
        try {
            player.m();
        } catch (IllegalStateException e) {
            DebugLog.printStackTrace(e);
        }

        resetListeners();
        attachListeners();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setPlaybackParams(float speed) {
        player.a(speed);
    }

    @Override
    public float getPlaybackParams() {
        float speed;
        speed = player.b(0.0F);
        return speed;
    }

    @Override
    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    /**
     * When player.C() is non-null, its fields b, c, d and e fill the four decoder fields and
     * replace the shared cache. Otherwise the last cached value, from any adapter, is returned. If
     * nothing was ever cached, the first call stores "android" and "HW" for both video and audio,
     * and that stays until some player gives real info.
     */
    @Override
    public MediaInfo getMediaInfo() {
        if (player.C() != null) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.mVideoDecoder = player.C().b;
            mediaInfo.mVideoDecoderImpl = player.C().c;
            mediaInfo.mAudioDecoder = player.C().d;
            mediaInfo.mAudioDecoderImpl = player.C().e;
            cachedMediaInfo = mediaInfo;
        }
        if (cachedMediaInfo == null){
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.mVideoDecoder = "android";
            mediaInfo.mVideoDecoderImpl = "HW";
            mediaInfo.mAudioDecoder = "android";
            mediaInfo.mAudioDecoderImpl = "HW";
            cachedMediaInfo = mediaInfo;
        }
        return cachedMediaInfo;
    }

    @Override
    public void setLogEnabled(boolean enable) {
        player.c(enable);
    }

    @Override
    public boolean isPlayable() {
        return player.D();
    }

    @Override
    public void setAudioStreamType(int streamType) {
        player.b(streamType);
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
        player.d(keepInBackground);
    }

    @Override
    public int getVideoSarNum() {
        return player.j();
    }

    @Override
    public int getVideoSarDen() {
        return player.k();
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        player.a(context, mode);
    }

    @Override
    public void setLooping(boolean looping) {
        player.b(looping);
    }

    @Override
    public boolean isLooping() {
        return player.n();
    }

    /**
     * Always empty, so callers see no tracks and cannot select one.
     */
    @Override
    public ITrackInfo[] getTrackInfo(){
        // not support
        return new ITrackInfo[0];
    }

    @Override
    public void setSurface(Surface surface) {
        player.a(surface);
    }

    /**
     * The same listener object is registered under seven callback types. The class implements
     * nine, so two of its interfaces are not registered here.
     */
    private void attachListeners() {
        player.a((b_2.g_2) listener);
        player.a((b_2.a_2) listener);
        player.a((b_2.b_3) listener);
        player.a((b_2.h_2) listener);
        player.a((b_2.i_2) listener);
        player.a((b_2.c_2) listener);
        player.a((b_2.d_2) listener);
    }

    /**
     * Holds the adapter only through a weak reference, so registrations on the player do not keep
     * the adapter reachable. Once the adapter is collected, every callback does nothing.
     */
    private class WeakListener implements b_2.a_2, b_2.b_3, b_2.c_2,
            b_2.d_2, b_2.e_2, b_2.f_2, b_2.g_2, b_2.h_2, b_2.i_2{

        public final WeakReference<KsyMediaPlayerAdapter> ownerRef;

        public WeakListener(KsyMediaPlayerAdapter owner) {
            ownerRef = new WeakReference<KsyMediaPlayerAdapter>(owner);
        }

        /**
         * Empty: nothing is forwarded for this callback or for the four-argument one below.
         */
        @Override
        public void a(b_2 mp, String status) {
        }

        @Override
        public void a(b_2 mp, String name, String value, double number) {
        }

        /**
         * Forwards the buffering percent to notifyOnBufferingUpdate.
         */
        @Override
        public void a(b_2 mp, int percent) {
            KsyMediaPlayerAdapter ksyMediaPlayer = ownerRef.get();
            if (ksyMediaPlayer != null) {
                ksyMediaPlayer.notifyOnBufferingUpdate(percent);
            }
        }

        @Override
        public void a(b_2 mp) {
            KsyMediaPlayerAdapter ksyMediaPlayer = ownerRef.get();
            if (ksyMediaPlayer != null) {
                ksyMediaPlayer.notifyOnCompletion();
            }
        }

        /**
         * Returns notifyOnError's result, or false when the adapter is gone.
         */
        @Override
        public boolean a(b_2 mp, int what, int extra) {
            KsyMediaPlayerAdapter ksyMediaPlayer = ownerRef.get();
            if (ksyMediaPlayer != null) {
                return ksyMediaPlayer.notifyOnError(what, extra);
            }
            return false;
        }

        /**
         * Forwards what and extra to notifyOnInfo and returns its result, or false when the
         * adapter is gone.
         */
        @Override
        public boolean b(b_2 mp, int what, int extra) {
            KsyMediaPlayerAdapter ksyMediaPlayer = ownerRef.get();
            if (ksyMediaPlayer != null) {
                return ksyMediaPlayer.notifyOnInfo(what, extra);
            }
            return false;
        }

        /**
         * Forwards to notifyOnPrepared.
         */
        @Override
        public void b(b_2 mp) {
            KsyMediaPlayerAdapter ksyMediaPlayer = ownerRef.get();
            if (ksyMediaPlayer != null) {
                ksyMediaPlayer.notifyOnPrepared();
            }
        }

        /**
         * Forwards to notifyOnSeekComplete.
         */
        @Override
        public void c(b_2 mp) {
            KsyMediaPlayerAdapter ksyMediaPlayer = ownerRef.get();
            if (ksyMediaPlayer != null) {
                ksyMediaPlayer.notifyOnSeekComplete();
            }
        }

        /**
         * Passes width, height and the sample aspect ratio parts unchanged to
         * notifyOnVideoSizeChanged.
         */
        @Override
        public void a(b_2 mp, int width, int height, int sarNum,
                          int sarDen) {
            KsyMediaPlayerAdapter ksyMediaPlayer = ownerRef.get();
            if (ksyMediaPlayer != null) {
                ksyMediaPlayer.notifyOnVideoSizeChanged(width, height, sarNum, sarDen);
            }
        }

    }
}
