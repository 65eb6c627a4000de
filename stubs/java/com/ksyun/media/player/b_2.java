/*
 * Stand-in for the KSY player SDK's player interface com.ksyun.media.player.b_2 (its obfuscated
 * name; the SDK is not served by any registry): the type a callback receives, and its nine
 * one-method callback interfaces, under the names KsyMediaPlayerAdapter calls.
 */
package com.ksyun.media.player;

public interface b_2 {

    /** Buffering percentage. */
    interface a_2 {
        void a(b_2 mp, int percent);
    }

    /** Playback reached the end. */
    interface b_3 {
        void a(b_2 mp);
    }

    /** Error; true when handled. */
    interface c_2 {
        boolean a(b_2 mp, int what, int extra);
    }

    /** Info; true when handled. */
    interface d_2 {
        boolean b(b_2 mp, int what, int extra);
    }

    /** A status message (never sent by the stand-in). */
    interface e_2 {
        void a(b_2 mp, String status);
    }

    /** A named value (never sent by the stand-in). */
    interface f_2 {
        void a(b_2 mp, String name, String value, double number);
    }

    /** Prepared. */
    interface g_2 {
        void b(b_2 mp);
    }

    /** Seek done. */
    interface h_2 {
        void c(b_2 mp);
    }

    /** Video size changed. */
    interface i_2 {
        void a(b_2 mp, int width, int height, int sarNum, int sarDen);
    }
}
