/*
 * Caches values built by a subclass's createValueForKey behind soft references, so the garbage
 * collector may drop them under memory pressure and get rebuilds them on the next request.
 */
package com.calmezo.grtc.utils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public abstract class SoftReferenceStorage<K,V> {
    /**
     * The map is static and keyed by Object, so every subclass and instance shares it, and two
     * subclasses using equal keys read each other's entries.
     */
    private static HashMap<Object,SoftReference<Object>> objectsHash = new HashMap<>();
    public V get(K k) {
        if (objectsHash.containsKey(k)) {
            SoftReference<Object> reference = objectsHash.get(k);
            // A cleared reference means the value was collected, so a fresh one is built and
            // stored under the same key.
            if (reference.get() == null) {
                objectsHash.put(k, new SoftReference<Object>(createValueForKey(k)));
                return (V) objectsHash.get(k).get();
            } else {
                return (V) reference.get();
            }
        }

        objectsHash.put(k, new SoftReference<Object>(createValueForKey(k)));
        return (V) objectsHash.get(k).get();
    }

    abstract protected V createValueForKey(final K k);
}
