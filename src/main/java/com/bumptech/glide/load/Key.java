package com.bumptech.glide.load;

import android.support.annotation.NonNull;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Something that feeds a disk cache key.
 */
public interface Key {
    // Charset used to turn key strings into bytes
    Charset CHARSET = Charset.forName("UTF-8");

    /**
     * Writes this key's content into the cache key digest.
     */
    void updateDiskCacheKey(@NonNull MessageDigest messageDigest);
}
