package com.bumptech.glide.load;

/**
 * What a {@link ResourceEncoder} writes to the disk cache.
 */
public enum EncodeStrategy {
    // write the source data
    SOURCE,
    // write the transformed resource
    TRANSFORMED,
    // write nothing
    NONE
}
