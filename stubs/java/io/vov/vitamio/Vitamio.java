/*
 * Stand-in for Vitamio's io.vov.vitamio.Vitamio (not served by any registry; the real one unpacks
 * and loads native decoder libraries). The stand-in player (MediaPlayer, widget.VideoView) needs
 * no libraries, so it is always initialized.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    private Vitamio() {
    }

    public static boolean isInitialized(Context context) {
        return true;
    }
}
