/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.ITrackInfo (not served by any
 * registry): only the type is used.
 */
package tv.danmaku.ijk.media.player.misc;

/**
 * Declares no methods or track-type constants, unlike ijkplayer's interface.
 */
public interface ITrackInfo {
}
