/*
 * Tracks whether every item in a content list has reached a target ready state, and tells a
 * listener under a given key when to show or hide the group. Items are sorted into ready and
 * pending sets by comparing ReadyState ordinals. The handler subscribes to each item's ready
 * signal, and onDispatch re-sorts the item that fired. updateContentShown calls the listener only
 * on transitions: show when pending empties, hide when it becomes non-empty again. All set changes
 * and listener calls run on the main thread.
 */
package com.quaronia.popmovie.content;

import com.quaronia.popmovie.content.delegates.IContentLifecycle;
import com.quaronia.popmovie.content.overlays.IOverlayView;
import com.quaronia.popmovie.debug.log.DpsLog;
import com.quaronia.popmovie.debug.log.DpsLogCategory;
import com.quaronia.popmovie.signal.Signal;
import com.quaronia.popmovie.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Tracks the ready state of a list of content and tells the listener when all of it is ready to show
public class ContentReadyHandler implements Signal.Handler<IContent> {

    public interface ContentReadyListener {
        void onShowContent(Object key);
        void onHideContent(Object key);
    }

    private final Object _key;
    private final List<IContent> _contentList;
    private final ContentReadyListener _listener;
    /**
     * While the handler is enabled, the two sets partition the content list. While it is disabled,
     * both sets are empty.
     */
    private final Set<IContent> _pendingContent = new HashSet<IContent>();
    private final Set<IContent> _readyContent = new HashSet<IContent>();
    private final IContentLifecycle.ReadyState _readyState;
    private final ThreadUtils _threadUtils;
    /**
     * A ready check is ordinal >= this value, so any later state also counts as ready. For
     * example, with a target ordinal of 2, an item at ordinal 3 is ready and one at 1 is pending.
     */
    private final int _readyStateOrdinal;

    private boolean _enabled = true;
    /**
     * Remembers the last state sent to the listener so that repeated updates do not repeat the
     * same callback.
     */
    private boolean _contentShown = false;

    public ContentReadyHandler(Object key, List<IContent> contentList, ContentReadyListener listener, IContentLifecycle.ReadyState readyState, ThreadUtils threadUtils) {
        _threadUtils = threadUtils;
        _key = key;
        _listener = listener;
        _contentList = contentList;
        _readyState = readyState;
        _readyStateOrdinal = readyState.ordinal();
        for (IContent content : contentList) {
            // An empty list leaves pending empty, so onShowContent fires from inside this
            // constructor. The listener must therefore accept a callback before construction
            // finishes.
            if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
                _readyContent.add(content);
            } else {
                _pendingContent.add(content);
            }
            content.getLifecycleDelegate().addReadyToDisplayHandler(this);
        }
        updateContentShown();
    }

    public void setEnabled(boolean enabled) {
        // Returns early when the flag is unchanged, which prevents the handler from being added
        // twice to any item's signal.
        if (_enabled != enabled) {
            _enabled = enabled;
            for (IContent content : _contentList) {
                if (_enabled) {
                    if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
                        _readyContent.add(content);
                        _pendingContent.remove(content);
                    } else {
                        _pendingContent.add(content);
                        _readyContent.remove(content);
                    }
                    content.getLifecycleDelegate().addReadyToDisplayHandler(this);
                } else {
                    // Disabling unsubscribes every item and empties both sets, but it does not
                    // call onHideContent, so _contentShown keeps its last value.
                    content.getLifecycleDelegate().removeReadyToDisplayHandler(this);
                    _pendingContent.clear();
                    _readyContent.clear();
                }
            }
            // Signals were missed while the handler was disabled, so on re-enable the sets are
            // rebuilt from each item's current state before visibility is recomputed.
            if (_enabled) updateContentShown();
        }
    }

    //-----------------------------------------------------------------------------
    // Signal.Handler

    @Override
    public void onDispatch(final IContent data) {
        // Calls from other threads are reposted to the UI thread. The _enabled check runs only
        // after that hop, so a dispatch queued before disabling is dropped.
        if (!_threadUtils.isMainThread()) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDispatch(data);
                }
            });
        } else if (_enabled) {
            IContentLifecycle.ReadyState readyStateCurrent = data.getLifecycleDelegate().getReadyState();
            // Ready state can also move backward. In that case the item returns to pending, and if
            // the group was shown, onHideContent fires.
            if (readyStateCurrent.ordinal() >= _readyStateOrdinal) {
                _readyContent.add(data);
                _pendingContent.remove(data);
            } else {
                _pendingContent.add(data);
                _readyContent.remove(data);
            }
            DpsLog.v(DpsLogCategory.FOLIO_VIEW,"ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s",_key,
                    readyStateCurrent, _readyState, _pendingContent.size(), _readyContent.size(), data.getClass().getSimpleName(), (data instanceof IOverlayView ? ((IOverlayView)data).getData().id : null));

            // Show/hide the view
            updateContentShown();
        }
    }

    //-----------------------------------------------------------------------------
    // Implementation

    private void updateContentShown() {
        if (_pendingContent.isEmpty()) {
            if (!_contentShown) {
                _contentShown = true;
                _listener.onShowContent(_key);
            }
        } else if (_contentShown) {
            _contentShown = false;
            _listener.onHideContent(_key);
        }
    }
}
