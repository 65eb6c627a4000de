/*
 * Stand-in for the nohttp library (com.yanzhenjie.nohttp), which no registry serves.
 */
package com.yanzhenjie.nohttp;

/**
 * Queue priority of a request: a higher one leaves the queue first.
 */
public enum Priority {
    LOWEST, LOW, DEFAULT, HIGH, HIGHEST
}
