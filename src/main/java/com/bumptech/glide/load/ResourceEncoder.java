package com.bumptech.glide.load;

import android.support.annotation.NonNull;

import resource.Resource;

/**
 * A subinterface of {@link Encoder} for {@link Resource} objects.
 *
 * @param <T> The type of the data contained by the resource.
 */
public interface ResourceEncoder<T> extends Encoder<Resource<T>> {

    /**
     * Chooses how the resource is written for the given options.
     */
    EncodeStrategy getEncodeStrategy(@NonNull Options options);
}
