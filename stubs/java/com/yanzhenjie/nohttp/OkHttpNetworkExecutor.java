/*
 * Stand-in for the nohttp library (com.yanzhenjie.nohttp), which no registry serves.
 */
package com.yanzhenjie.nohttp;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Hands the HTTP work on to OkHttp. The client uses the JVM's default proxy selector, so the
 * standard http.proxyHost/http.proxyPort settings apply.
 */
public class OkHttpNetworkExecutor {
    private final OkHttpClient client = new OkHttpClient();

    /**
     * A call for one request, with that request's timeouts (ms).
     */
    public Call newCall(okhttp3.Request request, int connectTimeout, int readTimeout) {
        return client.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build()
                .newCall(request);
    }
}
