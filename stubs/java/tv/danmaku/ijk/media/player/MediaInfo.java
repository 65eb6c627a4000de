/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.MediaInfo (not served by any registry):
 * the decoder names a player reports.
 */
package tv.danmaku.ijk.media.player;

public class MediaInfo {
    public String mVideoDecoder;
    public String mVideoDecoderImpl;
    public String mAudioDecoder;
    public String mAudioDecoderImpl;
}
