package pool;

import java.util.ArrayList;
import java.util.List;

/**
 * A small pool of byte arrays, so buffers are reused rather than allocated for each stream.
 */
public final class ByteArrayPool {
    // Most idle arrays kept
    private static final int MAX_ARRAYS = 4;

    private final List<byte[]> arrays = new ArrayList<>();

    /**
     * Returns a pooled array at least minSize long, or a new one of minSize bytes.
     */
    public synchronized byte[] get(int minSize) {
        // This is first fit, so an array longer than minSize may be returned.
        for (int i = 0; i < arrays.size(); i++) {
            if (arrays.get(i).length >= minSize) {
                return arrays.remove(i);
            }
        }
        return new byte[minSize];
    }

    /**
     * Keeps the array for a later get; when the pool is full it is dropped.
     */
    public synchronized void put(byte[] array) {
        if (arrays.size() < MAX_ARRAYS) {
            // Past MAX_ARRAYS, the array is left to the garbage collector.
            arrays.add(array);
        }
    }
}
