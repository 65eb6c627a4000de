/*
 * Stand-in for the nohttp library (com.yanzhenjie.nohttp), which no registry serves.
 */
package com.yanzhenjie.nohttp.cache;

/**
 * The cache folder given to the initialization config. Every request the app makes reads the
 * network, so nothing is stored here.
 */
public class DiskCacheStore {
    private final String directory;

    public DiskCacheStore(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
