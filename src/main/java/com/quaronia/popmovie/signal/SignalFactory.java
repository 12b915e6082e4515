/*
 * Creates signals that pass a value to every registered handler in turn. SignalImpl keeps its
 * handlers in a copy-on-write list, so a dispatch walks a snapshot while handlers change the list.
 * A separate set marks the handlers to drop on their next call: addOnce adds and marks a handler,
 * and remove clears both.
 */
package com.quaronia.popmovie.signal;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalFactory {

    /**
     * Dispatches synchronously, in the order the handlers were added. A handler may add or remove
     * handlers while it is called; one removed before its turn is not called.
     */
    public static class SignalImpl<T> implements Signal<T> {

        /**
         * Copy-on-write, so each dispatch iterates the list as it stood when the dispatch began.
         */
        private final List<Handler<T>> _handlers = new CopyOnWriteArrayList<Handler<T>>();
        /**
         * Handlers to call one more time and then drop. Every member is also in _handlers, because
         * addOnce and remove keep both in step.
         */
        private final Set<Handler<T>> _onceHandlers = ConcurrentHashMap.newKeySet();

        @Override
        public void add(Handler<T> handler) {
            // A null or already added handler is ignored, so adding a handler twice still calls it
            // once per dispatch.
            if (handler != null && !_handlers.contains(handler)) {
                _handlers.add(handler);
            }
        }

        @Override
        public void addOnce(Handler<T> handler) {
            add(handler);
            if (handler != null) {
                _onceHandlers.add(handler);
            }
        }

        @Override
        public void remove(Handler<T> handler) {
            if (handler != null) {
                _handlers.remove(handler);
                _onceHandlers.remove(handler);
            }
        }

        public void dispatch(T data) {
            for (Handler<T> handler : _handlers) {
                // The mark is cleared before the call, so a once handler runs one time even if it
                // dispatches again. A handler removed earlier in this dispatch is still in the
                // snapshot, so the contains check skips it.
                if (_onceHandlers.remove(handler)) {
                    _handlers.remove(handler);
                } else if (!_handlers.contains(handler)) {
                    continue;
                }
                handler.onDispatch(data);
            }
        }
    }

    @Inject
    public SignalFactory() {
    }

    public <T> SignalImpl<T> createSignal() {
        return new SignalImpl<T>();
    }
}
