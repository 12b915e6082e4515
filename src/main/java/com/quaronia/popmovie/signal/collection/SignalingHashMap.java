/*
 * Keeps a HashMap behind one lock and reports every put and remove through two signals, each
 * dispatch carrying that call's values as one list. Every method changes or copies the map inside
 * synchronized (_map) and dispatches only after leaving it, so a handler may call back into this
 * map without the lock being held.
 */
package com.quaronia.popmovie.signal.collection;

import com.quaronia.popmovie.signal.Signal;
import com.quaronia.popmovie.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Signals are dispatched after the map has changed, outside its lock.
 */
public class SignalingHashMap<K, V> implements SignalingMap<K, V> {

    private final Map<K, V> _map = new HashMap<K, V>();
    private final SignalFactory.SignalImpl<List<V>> _addSignal = new SignalFactory.SignalImpl<List<V>>();
    private final SignalFactory.SignalImpl<List<V>> _removeSignal = new SignalFactory.SignalImpl<List<V>>();

    @Override
    public V get(K key) {
        synchronized (_map) {
            return _map.get(key);
        }
    }

    @Override
    public V put(K key, V value) {
        V old;
        synchronized (_map) {
            old = _map.put(key, value);
        }
        // Signals on every put, also when the key already held a value. The replaced value is
        // returned but never sent on the remove signal.
        _addSignal.dispatch(Collections.singletonList(value));
        return old;
    }

    @Override
    public void putAll(Map<K, V> map) {
        synchronized (_map) {
            _map.putAll(map);
        }
        // An empty argument dispatches nothing. Otherwise all of its values are sent, replacements
        // included, read from the argument after the lock is released.
        if (!map.isEmpty()) {
            _addSignal.dispatch(new ArrayList<V>(map.values()));
        }
    }

    @Override
    public V remove(K key) {
        V removed;
        synchronized (_map) {
            removed = _map.remove(key);
        }
        // A missing key and a key mapped to null both give null, and neither dispatches.
        if (removed != null) {
            _removeSignal.dispatch(Collections.singletonList(removed));
        }
        return removed;
    }

    @Override
    public void removeAll(Collection<K> keys) {
        // Values are gathered under the lock and sent as one list. A key that is absent, or listed
        // a second time, adds nothing: keys a, a, b holding 1 and 2 send [1, 2].
        List<V> removed = new ArrayList<V>();
        synchronized (_map) {
            for (K key : keys) {
                V value = _map.remove(key);
                if (value != null) {
                    removed.add(value);
                }
            }
        }
        if (!removed.isEmpty()) {
            _removeSignal.dispatch(removed);
        }
    }

    @Override
    public Collection<V> values() {
        synchronized (_map) {
            // The copy is taken under the lock, so it never shows a half-applied change.
            return new ArrayList<V>(_map.values());
        }
    }

    @Override
    public Map<K, V> clone() {
        synchronized (_map) {
            return new HashMap<K, V>(_map);
        }
    }

    @Override
    public Signal<List<V>> getAddSignal() {
        return _addSignal;
    }

    @Override
    public Signal<List<V>> getRemoveSignal() {
        return _removeSignal;
    }
}
