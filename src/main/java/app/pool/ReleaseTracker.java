/*
 * Records whether a pooled object is currently released, so that its user can fail fast with
 * checkNotReleased. FactoryPools clears the flag on acquire and sets it on release.
 */
package app.pool;

public abstract class ReleaseTracker {
    public static ReleaseTracker create() {
        return new ReleaseTracker.ReleaseTrackerImpl();
    }

    /**
     * With the constructor private, only the nested class can extend it, and create is the only
     * way to obtain an instance.
     */
    private ReleaseTracker() {
    }

    abstract void setReleased(boolean released);

    public abstract void checkNotReleased();

    private static class ReleaseTrackerImpl extends ReleaseTracker {
        /**
         * Volatile so that a flag set by the thread that releases is seen by a thread that checks.
         */
        private volatile boolean released;

        ReleaseTrackerImpl() {
            super();
        }

        public void checkNotReleased() {
            if (this.released) {
                throw new IllegalStateException("Already released");
            }
        }

        public void setReleased(boolean released) {
            this.released = released;
        }
    }
}
