/*
 * LRU cache bounded by the sum of sizeOf over its values. By default each value counts 1, so the
 * bound is an entry count. The access-ordered LinkedHashMap moves entries to the tail on get and
 * put, so trimming evicts from the head, the least recently used entry.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class SizeLruCache<T,Y> {
    private final LinkedHashMap<T, Y> map;
    private int size;
    private int maxSize;
    public SizeLruCache(int size) {
        map = new LinkedHashMap<>(100, 0.75f, true);
        this.size = 0;
        this.maxSize = size;
    }
    private void trimToMaxSize()
    {
        trimToSize(maxSize);
    }

    public void evictAll() {
        trimToSize(0);
    }

    public Y get(T key) {
        return map.get(key);
    }

    public int size() {
        return this.size;
    }

    protected int sizeOf(Y value)
    {
        return 1;
    }
    protected void entryRemoved(T key, Y value) { }

    public Y put(T key, Y value) {
        // A value whose size is at least maxSize is not stored; it goes straight to entryRemoved,
        // and any existing entry for the key is kept. With the default sizeOf and maxSize 1,
        // nothing is ever stored.
        if (sizeOf(value) >= maxSize)
        {
            entryRemoved(key,value);
            return null;
        }

        Y previous;
        previous = map.put(key, value);
        if (value != null) size += sizeOf(value);
        // Replacing a key subtracts the old value's size, but entryRemoved is not called for the
        // replaced value.
        if (previous != null) size -= sizeOf(previous);
        trimToMaxSize();
        return previous;
    }

    public Y remove(T key) {
        Y value;
        value = map.remove(key);

        if (value != null)
            size -= sizeOf(value);

        return value;
    }

    protected void trimToSize(int maxSize) {
        // Each pass evicts the head entry. For example, with maxSize 3 and four entries of size 1,
        // one entry is evicted.
        while (size > maxSize) {
            Map.Entry<T, Y> toEvict = map.entrySet().iterator().next();
            Y value = toEvict.getValue();
            size -= sizeOf(value);
            T key = toEvict.getKey();
            map.remove(key);
            entryRemoved(key,value);
        }
    }
}
