package com.bumptech.glide.load;

import android.support.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import pool.ByteArrayPool;

/**
 * A buffered stream (with mark/reset) whose buffer is taken from a pool and given back on close.
 */
public class RecyclableBufferedInputStream extends BufferedInputStream {
    // Size of the buffer taken from the pool (64 KB)
    private static final int BUFFER_SIZE = 64 * 1024;

    private final ByteArrayPool byteArrayPool;

    public RecyclableBufferedInputStream(@NonNull InputStream in, @NonNull ByteArrayPool byteArrayPool) {
        // A size of 1 keeps the superclass from allocating a large buffer of its own; the pooled
        // buffer replaces it on the next line.
        super(in, 1);
        this.byteArrayPool = byteArrayPool;
        buf = byteArrayPool.get(BUFFER_SIZE);
    }

    /**
     * The buffer in use at close (it may have grown for a long mark) goes back to the pool.
     */
    @Override
    public void close() throws IOException {
        // Read before super.close(), which sets buf to null.
        byte[] buffer = buf;
        super.close();
        if (buffer != null) {
            byteArrayPool.put(buffer);
        }
    }
}
