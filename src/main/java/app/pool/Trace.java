/*
 * Tracing hooks with empty bodies, so every call does nothing and its arguments are ignored.
 */
package app.pool;

/**
 * No-op tracing hooks.
 */
public final class Trace {
    public static void trace() {
    }

    public static void traceMessage(String info) {
    }

    public static void traceWithThreeArgs(String format, Object arg0, Object arg1, Object arg2) {
    }

    public static void traceWithArg(String format, Object arg0) {
    }
}
