/*
 * Holds a map from Option to value and serves as a cache key: equality and hash follow the stored
 * entries, and the disk-cache key is built by letting each stored option add its own value to a
 * digest, in map order. Looking up an option that was never set falls back to that option's
 * default.
 */
package com.bumptech.glide.load;

import util.ArrayMapImpl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import java.security.MessageDigest;

/**
 * 配置集合，提供对配置参数的存取和比较等操作
 */
public final class Options implements Key {
    private final ArrayMap<Option<?>, Object> values = new ArrayMapImpl<>();

    /**
     * 添加内容
     */
    public void putAll(Options options) {
        // Copies every entry of the other instance into this one; an option present in both ends
        // up with the other instance's value.
        values.putAll((SimpleArrayMap<? extends Option<?>, ?>) options.values);
    }

    /**
     * 存值
     */
    public <T> Options set(Option<T> option, T value) {
        values.put(option, value);
        return this;
    }

    /***
     * 取值，未设置时返回配置项的默认值
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(Option<T> option) {
        // containsKey is tested before get so an option set explicitly to null returns null
        // instead of its default.
        return values.containsKey(option)
                ? (T) values.get(option) : option.getDefaultValue();
    }

    /**
     * 对比是否相等，内容相等即为true
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Each entry is handed to its own option, whose updater decides whether and how the value
        // reaches the digest.
        for (int i = 0; i < values.size(); i++) {
            updateValue(values.keyAt(i), values.valueAt(i), messageDigest);
        }
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + values + '}';
    }

    @SuppressWarnings("unchecked")
    private static <T> void updateValue(
            @NonNull Option<T> option, @NonNull Object value, @NonNull MessageDigest messageDigest) {
        option.update((T) value, messageDigest);
    }
}
