/*
 * Declares a step, itself usable as a cache key, that turns a resource into one of the same type
 * for a target width and height.
 */
package com.bumptech.glide.load;

import android.content.Context;
import android.support.annotation.NonNull;

import resource.Resource;

public interface Transformation<T> extends Key {

    /***
     * 获取对应的结果 Resource<T>
     */
    @NonNull
    Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int outWidth, int outHeight);
}
