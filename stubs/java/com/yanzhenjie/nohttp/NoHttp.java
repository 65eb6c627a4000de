/*
 * Stand-in for the nohttp library (com.yanzhenjie.nohttp), which no registry serves.
 */
package com.yanzhenjie.nohttp;

import android.graphics.Bitmap;

import com.yanzhenjie.nohttp.rest.ImageRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.StringRequest;

/**
 * Entry point: the global configuration, request queues and requests.
 */
public class NoHttp {
    private static volatile InitializationConfig config;

    private NoHttp() {
    }

    public static void initialize(InitializationConfig initializationConfig) {
        config = initializationConfig;
    }

    /**
     * The configuration given to {@link #initialize}, or the defaults when none was given.
     */
    public static InitializationConfig getInitializeConfig() {
        // With no initialize call this stub falls back to defaults, whereas NoHttp throws.
        if (config == null) {
            synchronized (NoHttp.class) {
                if (config == null) config = InitializationConfig.newBuilder(null).build();
            }
        }
        return config;
    }

    /**
     * A started queue with three worker threads.
     */
    public static RequestQueue newRequestQueue() {
        return newRequestQueue(3);
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        RequestQueue queue = new RequestQueue(threadPoolSize);
        queue.start();
        return queue;
    }

    public static Request<String> createStringRequest(String url) {
        return new StringRequest(url, RequestMethod.GET);
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }

    public static Request<Bitmap> createImageRequest(String url) {
        return new ImageRequest(url, RequestMethod.GET);
    }
}
