package com.bumptech.glide.load;

import android.support.annotation.NonNull;

import resource.Resource;

import java.io.IOException;

/***
 * T 代表原数据，可能是File， url， stream,也可能是ByteBuffer，Bitmap等任意类型
 * Z 代表转换后的数据，一般是Bitmap 或者是 Drawable 或者任意
 * @param <T>
 * @param <Z>
 */
public interface ResourceDecoder<T, Z> {

    /**
     * 判断能否解码给定的数据
     */
    boolean handles(@NonNull T source, @NonNull Options options) throws IOException;

    /**
     * 解码
     */
    Resource<Z> decode(@NonNull T source, int width, int height, @NonNull Options options)
            throws IOException;
}
