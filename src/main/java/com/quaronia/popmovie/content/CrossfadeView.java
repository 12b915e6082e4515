/*
 * A frame that stacks an optional thumbnail, the content and an optional scaled view, each an
 * AssetView, and switches which of them are visible as the content's ready state changes. Its own
 * lifecycle copies the content's state, so whoever watches this view learns when the content
 * inside it is ready.
 */
package com.quaronia.popmovie.content;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.quaronia.popmovie.content.delegates.ContentLifecycle;
import com.quaronia.popmovie.content.delegates.IContentLifecycle;
import com.quaronia.popmovie.signal.Signal;
import com.quaronia.popmovie.signal.SignalFactory;

/**
 * Shows the thumbnail, if any, until the content is ready, then the content with the scaled view,
 * if any, over it. It is as ready as its content.
 */
public class CrossfadeView extends FrameLayout implements IContent {

    private final AssetView _thumbnailView;
    private final AssetView _contentView;
    private final AssetView _scaledView;
    private final ContentLifecycle _lifecycle;

    public CrossfadeView(Context context, LoadPriority.ContentType contentType, AssetView thumbnailView, AssetView contentView,
                         AssetView scaledView, SignalFactory signalFactory, int backgroundColor) {
        super(context);
        _thumbnailView = thumbnailView;
        _contentView = contentView;
        _scaledView = scaledView;
        _lifecycle = new ContentLifecycle(this, signalFactory);
        setBackgroundColor(backgroundColor);
        // Children are added in this order, so the scaled view draws above the content and the
        // content above the thumbnail; a null thumbnail or scaled view is left out.
        for (View view : new View[] {thumbnailView, contentView, scaledView}) {
            if (view != null) {
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        // contentView must not be null. ContentLifecycle dispatches on every state change, so
        // update also runs when the content goes back to NOT_LOADED on detach, and the thumbnail
        // then shows again.
        contentView.getLifecycleDelegate().addReadyToDisplayHandler(new Signal.Handler<IContent>() {
            @Override
            public void onDispatch(IContent content) {
                update();
            }
        });
        // Sets the first visibility. The content is NOT_LOADED at this point, so it starts
        // invisible and the state copy below dispatches nothing.
        update();
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycle;
    }

    private void update() {
        IContentLifecycle.ReadyState state = _contentView.getLifecycleDelegate().getReadyState();
        boolean ready = state == IContentLifecycle.ReadyState.READY_TO_DISPLAY;
        _contentView.setVisibility(ready ? VISIBLE : INVISIBLE);
        if (_scaledView != null) {
            // The scaled view follows the content's state, not its own, so it can be shown before
            // its own bitmap is in.
            _scaledView.setVisibility(ready ? VISIBLE : INVISIBLE);
        }
        if (_thumbnailView != null) {
            _thumbnailView.setVisibility(ready ? GONE : VISIBLE);
        }
        // setReadyState dispatches only on a change, so repeated updates with the same state stay
        // quiet.
        _lifecycle.setReadyState(state);
    }
}
