package cache;

/**
 * How ImageLoader keeps what it decoded. ALL: thumbnails stay in memory and are written to the
 * app's cache folder, so a video frame is grabbed only once per file version.
 */
public enum CacheStrategy {
    /**
     * The only value: there is no memory-only or disk-only mode.
     */
    ALL
}
