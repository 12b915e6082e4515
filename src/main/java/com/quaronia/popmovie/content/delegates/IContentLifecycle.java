/*
 * The ready state of a piece of content, and the handlers told of its changes.
 */
package com.quaronia.popmovie.content.delegates;

import com.quaronia.popmovie.content.IContent;
import com.quaronia.popmovie.signal.Signal;

public interface IContentLifecycle {

    /**
     * In order of readiness: content at or past a state has reached it.
     */
    enum ReadyState {
        NOT_LOADED, LOADING, READY_TO_DISPLAY
    }

    ReadyState getReadyState();

    /**
     * The handler hears the content each time its ready state changes.
     */
    void addReadyToDisplayHandler(Signal.Handler<IContent> handler);

    /**
     * The handler hears no later changes.
     */
    void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);
}
