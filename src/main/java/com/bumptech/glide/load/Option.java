/*
 * Describes a named setting with an optional default value and a callback that folds a value into
 * a cache-key digest. Instances are made only through the static of factories, and those given no
 * updater share one updater that ignores its arguments, so their values never change a digest.
 * Identity rests on the key string alone, and the key's bytes are computed on the first update and
 * then reused.
 */
package com.bumptech.glide.load;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import util.Preconditions;

import java.security.MessageDigest;

/**
 * 带默认值和缓存键更新方式的配置项，以key区分
 */
public final class Option<T> {
    // 不对缓存键做任何更新的默认更新器
    private static final CacheKeyUpdater<Object> NO_OP_UPDATER =
            new CacheKeyUpdater<Object>() {
                @Override
                public void update(
                        @NonNull byte[] keyBytes,
                        @NonNull Object value,
                        @NonNull MessageDigest messageDigest) {
                    // Do nothing.
                }
            };

    private final String key;
    // 默认值
    private final T defaultValue;
    // 缓存键更新函数
    private final CacheKeyUpdater<T> updater;
    /**
     * Filled lazily by getKeyBytes and volatile so a write by one thread is seen by others; two
     * threads racing may each compute it, which only repeats the same encoding of the same key.
     */
    private volatile byte[] keyBytes;

    public static <T> Option<T> of(@NonNull String key) {
        return new Option<>(key, null, Option.<T>getNoOpUpdater());
    }

    public static <T> Option<T> of(@NonNull String key, @NonNull T defaultValue) {
        return new Option<>(key, defaultValue, Option.<T>getNoOpUpdater());
    }

    public static <T> Option<T> of(
            @NonNull String key,
            @Nullable T defaultValue,
            @NonNull CacheKeyUpdater<T> cacheKeyUpdater) {
        return new Option<>(key, defaultValue, cacheKeyUpdater);
    }

    private Option(
            @NonNull String key,
            @Nullable T defaultValue,
            @NonNull CacheKeyUpdater<T> cacheKeyUpdater) {
        // Key and updater go through checkNotNull while the default may stay null, which the
        // single-argument factory relies on by passing null.
        this.key = Preconditions.checkNotNull(key);
        this.defaultValue = defaultValue;
        this.updater = Preconditions.checkNotNull(cacheKeyUpdater);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public T getDefaultValue() {
        return defaultValue;
    }

    /**
     * 用给定的值更新缓存键摘要
     */
    @SuppressWarnings("unchecked")
    public void update(@NonNull T value, @NonNull MessageDigest messageDigest) {
        // The updater receives the key bytes beside the value, so it can mix both into the digest;
        // with the shared updater the digest is left as it was.
        updater.update(getKeyBytes(), value, messageDigest);
    }

    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }
        return keyBytes;
    }

    @Override
    public boolean equals(Object o) {
        // Two options with the same key are equal even if their defaults or updaters differ, so a
        // map keyed by Option holds only one entry for that key.
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            // key相等即视为相等
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @SuppressWarnings("unchecked")
    private static <T> CacheKeyUpdater<T> getNoOpUpdater() {
        // The one shared updater is cast to each caller's type parameter; it never reads its value
        // argument, so the unchecked cast does not matter at run time.
        return (CacheKeyUpdater<T>) NO_OP_UPDATER;
    }

    @Override
    public String toString() {
        return "Option{" + "key='" + key + '\'' + '}';
    }

    /**
     * 更新缓存键摘要的接口
     */
    public interface CacheKeyUpdater<T> {

        void update(
                @NonNull byte[] keyBytes,
                @NonNull T value,
                @NonNull MessageDigest messageDigest);
    }
}
