/*
 * Checks pools from FactoryPools: a factory pool calls its factory only when it holds no idle
 * object, keeps released objects up to its capacity, and marks each one released or in use through
 * its tracker; the default list pool gives lists back empty.
 */
package app.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.util.Pools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Pools that create, reset and reuse objects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FactoryPoolsTest {

    static class Item implements FactoryPools.Poolable {
        final ReleaseTracker tracker = ReleaseTracker.create();

        @Override
        public ReleaseTracker getTracker() {
            return tracker;
        }
    }

    @Test
    public void createsReusesAndTracksReleasedObjects() {
        int[] created = {0};
        // Capacity 1; the array cell lets the lambda count factory calls, since a lambda can't
        // change a local int.
        Pools.Pool<Item> pool = FactoryPools.createPool(1, () -> {
            created[0]++;
            return new Item();
        });
        Item first = pool.acquire();
        Item second = pool.acquire();
        assertNotSame(first, second);
        assertEquals(2, created[0]);

        assertTrue(pool.release(first));
        // Keeping second would make two idle objects, over the capacity of 1, so release returns
        // false and it is dropped.
        assertFalse(pool.release(second)); // the pool keeps one idle object
        try {
            first.getTracker().checkNotReleased();
            fail("a released object is tracked");
        } catch (IllegalStateException expected) {
        }

        // The idle object comes back, its tracker now reports it in use, and the factory is not
        // called again.
        assertSame(first, pool.acquire());
        first.getTracker().checkNotReleased();
        assertEquals(2, created[0]);
    }

    @Test
    public void listPoolsHandOutEmptyLists() {
        // Whatever the list held before its release is gone by the time it is acquired again.
        Pools.Pool<List<String>> pool = FactoryPools.createDefaultListPool();
        List<String> list = pool.acquire();
        list.add("a");
        pool.release(list);
        List<String> again = pool.acquire();
        assertSame(list, again);
        assertTrue(again.isEmpty());
    }
}
