/*
 * An image view that asks its renderer for a bitmap of one asset when it is attached to a window,
 * and reports its progress through a ContentLifecycle: LOADING while the renderer works,
 * READY_TO_DISPLAY once the bitmap is set. Detaching drops the bitmap and resets the state to
 * NOT_LOADED, so the next attach renders again.
 */
package com.quaronia.popmovie.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.quaronia.popmovie.content.delegates.ContentLifecycle;
import com.quaronia.popmovie.content.delegates.IContentLifecycle;
import com.quaronia.popmovie.foliomodel.Asset;
import com.quaronia.popmovie.signal.Signal;
import com.quaronia.popmovie.signal.SignalFactory;

/**
 * Shows what its renderer makes of the asset. It renders once it is shown, is ready to display
 * when the result is in, and lets the result go when it is no longer shown.
 */
public class AssetView extends ImageView implements IContent {

    private final Asset _asset;
    private final Renderer _renderer;
    private final ContentLifecycle _lifecycle;

    public AssetView(Context context, Asset asset, Renderer renderer, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
        super(context);
        _asset = asset;
        _renderer = renderer;
        _lifecycle = new ContentLifecycle(this, signalFactory);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycle;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a view in NOT_LOADED starts a render, so a second attach while a render is under
        // way does not start another.
        if (_lifecycle.getReadyState() == IContentLifecycle.ReadyState.NOT_LOADED) {
            _lifecycle.setReadyState(IContentLifecycle.ReadyState.LOADING);
            _renderer.render(_asset, new Signal.Handler<Bitmap>() {
                @Override
                public void onDispatch(Bitmap bitmap) {
                    // A result that arrives after a detach finds NOT_LOADED and is dropped, so a
                    // detached view keeps no bitmap. A null bitmap from a failed render still
                    // counts: the image is cleared and the view reports ready.
                    if (_lifecycle.getReadyState() == IContentLifecycle.ReadyState.LOADING) {
                        setImageBitmap(bitmap);
                        _lifecycle.setReadyState(IContentLifecycle.ReadyState.READY_TO_DISPLAY);
                    }
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the view's hold on the bitmap while it is off screen.
        setImageDrawable(null);
        _lifecycle.setReadyState(IContentLifecycle.ReadyState.NOT_LOADED);
    }
}
