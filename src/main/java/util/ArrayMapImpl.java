package util;

import android.support.v4.util.ArrayMap;

/**
 * The ArrayMap that Options keeps its values in.
 */
public final class ArrayMapImpl<K, V> extends ArrayMap<K, V> {
}
