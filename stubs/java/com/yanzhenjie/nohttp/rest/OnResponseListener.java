/*
 * Stand-in for the nohttp library (com.yanzhenjie.nohttp), which no registry serves.
 */
package com.yanzhenjie.nohttp.rest;

/**
 * Callbacks of a queued request, all on the main thread, in the order onStart, then onSucceed or
 * onFailed, then onFinish; each gets the "what" the request was added with.
 */
public interface OnResponseListener<T> {
    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
