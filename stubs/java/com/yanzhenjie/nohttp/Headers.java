/*
 * Stand-in for the nohttp library (com.yanzhenjie.nohttp), which no registry serves.
 */
package com.yanzhenjie.nohttp;

/**
 * The response headers: only the status code is read.
 */
public class Headers {
    private final int responseCode;

    public Headers(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
