/*
 * Declares a map whose puts and removes are announced on two signals, with reads that return
 * copies instead of live views.
 */
package com.quaronia.popmovie.signal.collection;

import com.quaronia.popmovie.signal.Signal;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A map that signals the values put into it and removed from it, each call's values as one list.
 */
public interface SignalingMap<K, V> {

    V get(K key);

    /**
     * Returns the value the key held before, or null.
     */
    V put(K key, V value);

    void putAll(Map<K, V> map);

    V remove(K key);

    void removeAll(Collection<K> keys);

    /**
     * A copy of the values, safe to iterate while the map changes.
     */
    Collection<V> values();

    /**
     * A plain copy of the map.
     */
    Map<K, V> clone();

    Signal<List<V>> getAddSignal();

    Signal<List<V>> getRemoveSignal();
}
