/*
 * Every public method is a static one-liner that calls the private writer with a fixed priority:
 * the debug, error, info, verbose or warn level of android.util.Log. Forms that take no tag pass
 * TAG. The class holds no state beyond its two constants, so it can be called from any thread with
 * no setup.
 */
package com.garvevel.util;

import android.util.Log;

/**
 * The app's logging front: every form that the code calls, each on the matching {@link Log} level.
 * One-argument forms use the app's tag; a null tag falls back to it. Long messages (whole camera replies)
 * are written in pieces so that logcat keeps them whole.
 */
public final class AppLog {
    private static final String TAG = "DashCam";
    /**
     * Largest piece in characters; a 9000-character reply goes out as pieces of 4000, 4000 and
     * 1000.
     */
    private static final int CHUNK = 4000;

    private AppLog() {
    }

    public static void d(String msg) { write(Log.DEBUG, TAG, msg); }
    public static void d(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void debug(String msg) { write(Log.DEBUG, TAG, msg); }
    public static void debug(String tag, String msg) { write(Log.DEBUG, tag, msg); }

    public static void e(String msg) { write(Log.ERROR, TAG, msg); }
    public static void e(String tag, String msg) { write(Log.ERROR, tag, msg); }
    public static void error(String msg) { write(Log.ERROR, TAG, msg); }
    public static void error(String tag, String msg) { write(Log.ERROR, tag, msg); }
    public static void logError(String msg) { write(Log.ERROR, TAG, msg); }

    public static void i(String msg) { write(Log.INFO, TAG, msg); }
    public static void i(String tag, String msg) { write(Log.INFO, tag, msg); }
    public static void info(String msg) { write(Log.INFO, TAG, msg); }
    public static void info(String tag, String msg) { write(Log.INFO, tag, msg); }
    public static void log(String msg) { write(Log.INFO, TAG, msg); }
    public static void log(String tag, String msg) { write(Log.INFO, tag, msg); }
    public static void logWithTag(String tag, String msg) { write(Log.INFO, tag, msg); }
    public static void print(String msg) { write(Log.INFO, TAG, msg); }
    public static void printWithTag(String tag, String msg) { write(Log.INFO, tag, msg); }

    public static void verbose(String msg) { write(Log.VERBOSE, TAG, msg); }
    public static void verbose(String tag, String msg) { write(Log.VERBOSE, tag, msg); }

    public static void warn(String msg) { write(Log.WARN, TAG, msg); }
    public static void warning(String msg) { write(Log.WARN, TAG, msg); }

    private static void write(int level, String tag, String msg) {
        String t = tag == null ? TAG : tag;
        // A null message is logged as the text "null" rather than throwing.
        String m = String.valueOf(msg);
        // The start == 0 test makes an empty message still print one empty line. The bound start <
        // length stops an 8000-character message after exactly two pieces, with no empty third.
        for (int start = 0; start < m.length() || start == 0; start += CHUNK) {
            // Log.println takes the priority as an int, so one call serves every level.
            Log.println(level, t, m.substring(start, Math.min(m.length(), start + CHUNK)));
        }
    }
}
