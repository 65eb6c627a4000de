/*
 * Stand-in for the KSY player SDK's com.ksyun.media.player.KSYMediaPlayer (not served by any
 * registry; the real one decodes natively), under the obfuscated names KsyMediaPlayerAdapter
 * calls. A plain player: it hands every call on to the plain ijk stand-in
 * tv.danmaku.ijk.media.player.IjkMediaPlayer (state, clock position, duration, callbacks on the
 * main looper) and passes that player's callbacks on to the listeners set here, with itself as
 * the player.
 */
package com.ksyun.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaInfo;

public class KSYMediaPlayer implements com.ksyun.media.player.b_2 {
    private final IjkMediaPlayer player = new IjkMediaPlayer();
    private com.ksyun.media.player.b_2.a_2 bufferingListener;
    private com.ksyun.media.player.b_2.b_3 completionListener;
    private com.ksyun.media.player.b_2.c_2 errorListener;
    private com.ksyun.media.player.b_2.d_2 infoListener;
    private com.ksyun.media.player.b_2.g_2 preparedListener;
    private com.ksyun.media.player.b_2.h_2 seekListener;
    private com.ksyun.media.player.b_2.i_2 sizeListener;

    private KSYMediaPlayer() {
        final com.ksyun.media.player.b_2 self = this;
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                if (bufferingListener != null) {
                    bufferingListener.a(self, percent);
                }
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.a(self);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return errorListener != null && errorListener.a(self, what, extra);
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return infoListener != null && infoListener.b(self, what, extra);
            }
        });
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (preparedListener != null) {
                    preparedListener.b(self);
                }
            }
        });
        player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                if (seekListener != null) {
                    seekListener.c(self);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                if (sizeListener != null) {
                    sizeListener.a(self, width, height, sarNum, sarDen);
                }
            }
        });
    }

    /** Builder. */
    public static class a_2 {
        public a_2(Context context) {
        }

        /** Builds the player. */
        public KSYMediaPlayer a() {
            return new KSYMediaPlayer();
        }
    }

    /** Decode modes. */
    public enum b_2 {
        KSY_DECODE_MODE_AUTO
    }

    /** Decoder names: b video decoder, c its implementation, d audio decoder, e its implementation. */
    public static class DecoderInfo {
        public String b;
        public String c;
        public String d;
        public String e;
    }

    /** Log level (the stand-in logs nothing). */
    public void c(float level) {
    }

    /** Decode mode (the stand-in decodes nothing). */
    public void a(b_2 mode) {
    }

    public void a(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void a(Surface surface) {
        player.setSurface(surface);
    }

    public void a(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    public void a(Context context, Uri uri, Map<String, String> headers) throws IOException {
        player.setDataSource(context, uri, headers);
    }

    public void a(FileDescriptor fd) throws IOException {
        player.setDataSource(fd);
    }

    public void a(String path) throws IOException {
        player.setDataSource(path);
    }

    /** Prepare (asynchronously). */
    public void e() {
        player.prepareAsync();
    }

    /** Start. */
    public void f() {
        player.start();
    }

    /** Stop. */
    public void g() {
        player.stop();
    }

    /** Pause. */
    public void h() {
        player.pause();
    }

    /** Screen on while playing. */
    public void a(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    /** Video width. */
    public int a() {
        return player.getVideoWidth();
    }

    /** Video height. */
    public int b() {
        return player.getVideoHeight();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /** Seek. */
    public void a(long msec) {
        player.seekTo(msec);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    /** Release. */
    public void l() {
        player.release();
    }

    /** Reset. */
    public void m() {
        player.reset();
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    /** Playback speed. */
    public void a(float speed) {
        player.setPlaybackParams(speed);
    }

    /** The playback speed; the argument is not used by the stand-in. */
    public float b(float value) {
        return player.getPlaybackParams();
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    /** Decoder names. */
    public DecoderInfo C() {
        MediaInfo mediaInfo = player.getMediaInfo();
        DecoderInfo info = new DecoderInfo();
        info.b = mediaInfo.mVideoDecoder;
        info.c = mediaInfo.mVideoDecoderImpl;
        info.d = mediaInfo.mAudioDecoder;
        info.e = mediaInfo.mAudioDecoderImpl;
        return info;
    }

    /** Log enabled (the stand-in logs nothing). */
    public void c(boolean enable) {
    }

    /** Playable. */
    public boolean D() {
        return player.isPlayable();
    }

    /** Audio stream type. */
    public void b(int streamType) {
        player.setAudioStreamType(streamType);
    }

    /** Keep playing in background. */
    public void d(boolean keepInBackground) {
        player.setKeepInBackground(keepInBackground);
    }

    /** Sample aspect ratio numerator. */
    public int j() {
        return player.getVideoSarNum();
    }

    /** Sample aspect ratio denominator. */
    public int k() {
        return player.getVideoSarDen();
    }

    /** Wake mode. */
    public void a(Context context, int mode) {
        player.setWakeMode(context, mode);
    }

    /** Looping. */
    public void b(boolean looping) {
        player.setLooping(looping);
    }

    /** Is looping. */
    public boolean n() {
        return player.isLooping();
    }

    public void a(com.ksyun.media.player.b_2.a_2 listener) {
        bufferingListener = listener;
    }

    public void a(com.ksyun.media.player.b_2.b_3 listener) {
        completionListener = listener;
    }

    public void a(com.ksyun.media.player.b_2.c_2 listener) {
        errorListener = listener;
    }

    public void a(com.ksyun.media.player.b_2.d_2 listener) {
        infoListener = listener;
    }

    public void a(com.ksyun.media.player.b_2.g_2 listener) {
        preparedListener = listener;
    }

    public void a(com.ksyun.media.player.b_2.h_2 listener) {
        seekListener = listener;
    }

    public void a(com.ksyun.media.player.b_2.i_2 listener) {
        sizeListener = listener;
    }
}
