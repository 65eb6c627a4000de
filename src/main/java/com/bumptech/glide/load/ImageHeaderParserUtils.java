package com.bumptech.glide.load;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import pool.ByteArrayPool;

/**
 * 解码出图片的类型和方向
 */
public final class ImageHeaderParserUtils {
    // 读取图片头时可预读的最大字节数（5MB）
    private static final int MARK_POSITION = 5 * 1024 * 1024;
    // 无法识别方向时返回的值
    private static final int ORIENTATION_UNKNOWN = -1;

    /**
     * 通过ImageHeaderParser解码出图片的类型 ImageType
     *
     * @param parsers       依次尝试的解析器
     * @param is            图片数据流，为null时返回UNKNOWN
     * @param byteArrayPool 流不支持mark时用于包装流的缓冲池
     */
    public static ImageHeaderParser.ImageType getImageType(
            @NonNull List<ImageHeaderParser> parsers,
            @Nullable InputStream is,
            @NonNull ByteArrayPool byteArrayPool)
            throws IOException {
        // A null stream yields UNKNOWN without calling any parser.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        // Each parser is rewound with mark/reset, so a stream without mark support is wrapped in a
        // pooled buffered stream first.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Mark the stream here so that we can reset it after each ImageHeaderParser reads it's data.
        // Also cap the stream to make sure we don't attempt to do an unlimited read ahead and blow
        // the memory.
        is.mark(MARK_POSITION);

        // Parsers are tried in list order and the first result other than UNKNOWN wins, so earlier
        // parsers take precedence. An empty list gives UNKNOWN.
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                ImageHeaderParser.ImageType type = parser.getType(is);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                // This runs whether the parser returns, finds nothing or throws, so every parser
                // starts at the marked position. A parser reading more than MARK_POSITION bytes
                // may invalidate the mark, so reset may fail.
                is.reset();
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static ImageHeaderParser.ImageType getImageType(
            @NonNull List<ImageHeaderParser> parsers, @Nullable ByteBuffer byteBuffer)
            throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        // The same ByteBuffer goes to every parser, and its position is not rewound here between
        // parsers.
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type = parser.getType(byteBuffer);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    @SuppressWarnings("resource")
    public static int getOrientation(
            @NonNull List<ImageHeaderParser> parsers,
            @Nullable InputStream is,
            @NonNull ByteArrayPool byteArrayPool) throws IOException {
        // A null stream yields -1 without calling any parser.
        if (is == null) {
            return ORIENTATION_UNKNOWN;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Mark the stream here so that we can reset it after each ImageHeaderParser reads it's data.
        // Also cap the stream to make sure we don't attempt to do an unlimited read ahead and blow
        // the memory.
        is.mark(MARK_POSITION);

        // The first parser reporting an orientation other than -1 wins. Streams are rewound after
        // each attempt, as in getImageType.
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                int orientation = parser.getOrientation(is, byteArrayPool);
                if (orientation != ORIENTATION_UNKNOWN) {
                    return orientation;
                }
            } finally {
                is.reset();
            }
        }

        return ORIENTATION_UNKNOWN;
    }
}
