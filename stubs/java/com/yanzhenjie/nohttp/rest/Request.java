/*
 * Stand-in for the nohttp library (com.yanzhenjie.nohttp), which no registry serves.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * A request for a queue: the URL, the parameters added to its query string (URL-encoded, in the
 * order they were added), timeouts, priority, cache mode and cancel sign.
 */
public abstract class Request<T> {
    private final String url;
    private final RequestMethod method;
    private final List<String[]> params = new ArrayList<>();
    private int connectTimeout;
    private int readTimeout;
    private Priority priority = Priority.DEFAULT;
    private CacheMode cacheMode = CacheMode.ONLY_REQUEST_NETWORK;
    private Object cancelSign;
    private volatile boolean canceled;
    private volatile Call call;

    protected Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
        connectTimeout = NoHttp.getInitializeConfig().getConnectTimeout();
        readTimeout = NoHttp.getInitializeConfig().getReadTimeout();
    }

    /**
     * Turns the reply's body into the result.
     */
    protected abstract T parseResponse(MediaType contentType, byte[] body);

    public Request<T> add(String key, String value) {
        synchronized (params) {
            params.add(new String[]{key, value});
        }
        return this;
    }

    public Request<T> add(String key, int value) {
        return add(key, Integer.toString(value));
    }

    /**
     * The URL with the parameters appended to its query string.
     */
    public String url() {
        StringBuilder builder = new StringBuilder(url);
        synchronized (params) {
            for (String[] param : params) {
                char last = builder.charAt(builder.length() - 1);
                if (builder.indexOf("?") < 0) builder.append('?');
                else if (last != '?' && last != '&') builder.append('&');
                builder.append(encode(param[0])).append('=').append(encode(param[1]));
            }
        }
        return builder.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public RequestMethod getRequestMethod() {
        return method;
    }

    public Request<T> setConnectTimeout(int millis) {
        connectTimeout = millis;
        return this;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public Request<T> setReadTimeout(int millis) {
        readTimeout = millis;
        return this;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public Request<T> setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public Priority getPriority() {
        return priority;
    }

    public Request<T> setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public Request<T> setCancelSign(Object sign) {
        cancelSign = sign;
        return this;
    }

    /**
     * Cancels the request when it was given this sign (the same object).
     */
    public void cancelBySign(Object sign) {
        if (sign != null && sign == cancelSign) cancel();
    }

    /**
     * No callback follows a cancel; a call under way is stopped.
     */
    public void cancel() {
        canceled = true;
        Call running = call;
        if (running != null) running.cancel();
    }

    public boolean isCanceled() {
        return canceled;
    }

    void setCall(Call call) {
        this.call = call;
        if (canceled) call.cancel();
    }
}
