package com.bumptech.glide.load;

/**
 * Writes data of type T to a cache; nothing in the app encodes yet, so it declares no method.
 *
 * @param <T> The type of the data written.
 */
public interface Encoder<T> {
}
