package util;

/**
 * Argument checks.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Returns the argument; throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T arg) {
        if (arg == null) {
            throw new NullPointerException("Argument must not be null");
        }
        // Returned so a check fits in an assignment: field = checkNotNull(arg).
        return arg;
    }
}
