/*
 * Stand-in for the nohttp library (com.yanzhenjie.nohttp), which no registry serves.
 */
package com.yanzhenjie.nohttp;

/**
 * HTTP method of a request (the app only sends GET).
 */
public enum RequestMethod {
    /**
     * The library also has POST and other methods.
     */
    GET
}
