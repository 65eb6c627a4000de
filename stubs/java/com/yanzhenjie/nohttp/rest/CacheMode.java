/*
 * Stand-in for the nohttp library (com.yanzhenjie.nohttp), which no registry serves.
 */
package com.yanzhenjie.nohttp.rest;

/**
 * Cache use of a request. Both modes the app sets read the network and store nothing.
 */
public enum CacheMode {
    /**
     * The library has more modes, some of which read the cache.
     */
    ONLY_REQUEST_NETWORK, NONE_CACHE_REQUEST_NETWORK
}
