/*
 * Builds object pools that hand out a stored instance when one is free and make a new one through
 * a Factory when the pool is empty. Every returned pool is a FactoryPool wrapping a
 * SynchronizedPool. On acquire it takes or creates an instance. On release it runs a Resetter and
 * then stores the instance. For Poolable instances it also flips the ReleaseTracker flag at both
 * steps, so a holder of a stale reference can detect reuse.
 */
package app.pool;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
    public FactoryPools() {
    }

    /**
     * At most maxPoolSize idle instances are kept. Instances are not reset on release; only their
     * tracker flag changes.
     */
    public static <T extends FactoryPools.Poolable> Pools.Pool<T> createPool(int maxPoolSize, Factory<T> factory) {
        Pools.Pool<T> pool = new Pools.SynchronizedPool<>(maxPoolSize);
        return wrapPool(pool, factory);
    }

    public static <T> Pools.Pool<List<T>> createDefaultListPool() {
        return createListPool(20);
    }

    /**
     * Each list is cleared on release, so any list handed out is empty. The default pool keeps up
     * to 20 idle lists.
     */
    public static <T> Pools.Pool<List<T>> createListPool(int size) {
        Factory<List<T>> factory = new Factory<List<T>>() {
            public List<T> create() {
                return new ArrayList<>();
            }
        };
        Resetter<List<T>> resetter = new Resetter<List<T>>() {
            public void reset(List<T> list) {
                list.clear();
            }
        };
        return newFactoryPool(new Pools.SynchronizedPool<List<T>>(size), factory, resetter);
    }

    private static <T extends FactoryPools.Poolable> Pools.Pool<T> wrapPool(Pools.Pool<T> pool, Factory<T> factory) {
        return newFactoryPool(pool, factory, FactoryPools.<T>getNoOpResetter());
    }

    private static <T> Pools.Pool<T> newFactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new FactoryPool<T>(pool, factory, resetter);
    }

    /**
     * The double cast through a wildcard lets one shared resetter serve every element type,
     * because reset never touches its argument.
     */
    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> getNoOpResetter() {
        return (Resetter<T>) (Resetter<?>) FactoryPools.EMPTY_RESETTER;
    }

    private static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        public void reset(Object object) {
        }
    };

    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final Pools.Pool<T> pool;

        FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        /**
         * The inner acquire returns null when the pool holds nothing, which is the only case that
         * creates a new instance.
         */
        public T acquire() {
            T result = this.pool.acquire();
            if (result == null) {
                result = this.factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }

            if (result instanceof Poolable) {
                ((Poolable)result).getTracker().setReleased(false);
            }

            return result;
        }

        /**
         * The flag is set and the reset runs even when the inner pool is full. In that case
         * release returns false and the instance is not kept.
         */
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable)instance).getTracker().setReleased(true);
            }

            this.resetter.reset(instance);
            return this.pool.release(instance);
        }
    }

    public interface Poolable {
        ReleaseTracker getTracker();
    }

    public interface Resetter<T> {
        void reset(T instance);
    }

    public interface Factory<T> {
        T create();
    }
}
