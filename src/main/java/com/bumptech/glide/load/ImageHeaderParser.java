package com.bumptech.glide.load;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import pool.ByteArrayPool;

/**
 * Reads an image's type and orientation from its header.
 */
public interface ImageHeaderParser {

    /**
     * Image type; UNKNOWN when not recognised.
     */
    enum ImageType {
        GIF,
        JPEG,
        RAW,
        /**
         * PNG_A and WEBP_A are PNG and WebP images with an alpha channel.
         */
        PNG_A,
        PNG,
        WEBP_A,
        WEBP,
        UNKNOWN
    }

    @NonNull
    ImageType getType(@NonNull InputStream is) throws IOException;

    /**
     * The same check, made on bytes already in memory instead of a stream.
     */
    @NonNull
    ImageType getType(@NonNull ByteBuffer byteBuffer) throws IOException;

    /**
     * Returns the EXIF orientation, or -1 when not recognised.
     */
    int getOrientation(@NonNull InputStream is, @NonNull ByteArrayPool byteArrayPool) throws IOException;
}
