/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.pragma.DebugLog (not served by any registry).
 */
package tv.danmaku.ijk.media.player.pragma;

public class DebugLog {
    public static void printStackTrace(Throwable e) {
        e.printStackTrace();
    }
}
