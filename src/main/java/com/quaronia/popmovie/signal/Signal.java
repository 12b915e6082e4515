/*
 * A subscribe-only view of an event source; dispatching belongs to the implementing class.
 */
package com.quaronia.popmovie.signal;

public interface Signal<T> {

    interface Handler<T> {
        void onDispatch(T data);
    }

    void add(Handler<T> handler);

    /**
     * The handler is removed after its first dispatch.
     */
    void addOnce(Handler<T> handler);

    void remove(Handler<T> handler);
}
