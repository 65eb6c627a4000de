/*
 * Stand-in for the nohttp library (com.yanzhenjie.nohttp), which no registry serves.
 */
package com.yanzhenjie.nohttp.tools;

import java.io.Closeable;

public class IOUtils {
    private IOUtils() {
    }

    /**
     * Closes a stream, reader or socket, ignoring null and any error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
