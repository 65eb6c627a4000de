/*
 * Stand-in for the nohttp library (com.yanzhenjie.nohttp), which no registry serves.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

/**
 * The outcome of a request: the parsed body, or the exception that stopped it.
 */
public class Response<T> {
    private final Request<T> request;
    private final T result;
    private final Headers headers;
    private final long networkMillis;
    private final Exception exception;

    public Response(Request<T> request, T result, Headers headers, long networkMillis, Exception exception) {
        this.request = request;
        this.result = result;
        this.headers = headers;
        this.networkMillis = networkMillis;
        this.exception = exception;
    }

    public Request<T> request() {
        return request;
    }

    public boolean isSucceed() {
        return exception == null;
    }

    public T get() {
        return result;
    }

    /**
     * Headers of the reply; the status code is 0 when no reply came.
     */
    public Headers getHeaders() {
        return headers;
    }

    public long getNetworkMillis() {
        return networkMillis;
    }

    /**
     * Why the request failed (its message is never null), or null after a reply.
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Always false: every request reads the network.
     */
    public boolean isFromCache() {
        return false;
    }
}
