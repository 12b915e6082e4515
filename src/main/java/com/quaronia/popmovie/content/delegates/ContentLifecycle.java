/*
 * Holds a volatile ready state and a signal created by the SignalFactory, and dispatches the
 * owning content to the signal's handlers whenever the state changes to a different value.
 */
package com.quaronia.popmovie.content.delegates;

import com.quaronia.popmovie.content.IContent;
import com.quaronia.popmovie.signal.Signal;
import com.quaronia.popmovie.signal.SignalFactory;

/**
 * The ready state of one piece of content, signalled to its handlers when it changes.
 */
public class ContentLifecycle implements IContentLifecycle {

    private final IContent _content;
    private final SignalFactory.SignalImpl<IContent> _readySignal;
    /**
     * Volatile so that a state written on one thread is seen by reads on other threads.
     */
    private volatile ReadyState _readyState = ReadyState.NOT_LOADED;

    public ContentLifecycle(IContent content, SignalFactory signalFactory) {
        _content = content;
        _readySignal = signalFactory.createSignal();
    }

    @Override
    public ReadyState getReadyState() {
        return _readyState;
    }

    public void setReadyState(ReadyState readyState) {
        if (_readyState != readyState) {
            _readyState = readyState;
            // Handlers get the content, not the new state, and read the state from its delegate;
            // every change dispatches, not only a change to READY_TO_DISPLAY.
            _readySignal.dispatch(_content);
        }
    }

    @Override
    public void addReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        _readySignal.add(handler);
    }

    @Override
    public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        _readySignal.remove(handler);
    }
}
