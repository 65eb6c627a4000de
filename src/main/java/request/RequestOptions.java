package request;

import cache.CacheStrategy;

/**
 * Options of one ImageLoader request: the placeholder shown until the image arrives, and how the
 * result is cached. Setters return this, so they chain.
 */
public class RequestOptions {
    /**
     * 0 means no placeholder; ImageLoader then leaves the view as it is.
     */
    private int placeholder = 0;
    /**
     * null by default: ImageLoader caches only for CacheStrategy.ALL.
     */
    private CacheStrategy cacheStrategy = null;

    public RequestOptions diskCacheStrategy(CacheStrategy strategy) {
        cacheStrategy = strategy;
        return this;
    }

    /** A drawable resource shown while the image loads, and kept if it cannot be decoded. */
    public RequestOptions placeholder(int resId) {
        placeholder = resId;
        return this;
    }

    public RequestOptions build() {
        // This returns the same object, so later setters still apply.
        return this;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public CacheStrategy getCacheStrategy() {
        return cacheStrategy;
    }
}
