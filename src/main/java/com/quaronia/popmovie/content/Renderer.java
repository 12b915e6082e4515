/*
 * Base for renderers: a subclass supplies the blocking render(Asset), and render(Asset, handler)
 * runs it on the given executor and passes the result back on the UI thread through ThreadUtils.
 * Failures are logged and reported as a null bitmap.
 */
package com.quaronia.popmovie.content;

import android.graphics.Bitmap;

import com.quaronia.popmovie.debug.log.DpsLog;
import com.quaronia.popmovie.debug.log.DpsLogCategory;
import com.quaronia.popmovie.foliomodel.Asset;
import com.quaronia.popmovie.signal.Signal;
import com.quaronia.popmovie.utils.concurrent.ThreadUtils;

import java.util.concurrent.Executor;

/**
 * Makes a bitmap of an asset off the UI thread.
 */
public abstract class Renderer {

    private final Executor _executor;
    private final ThreadUtils _threadUtils;

    protected Renderer(Executor executor, ThreadUtils threadUtils) {
        _executor = executor;
        _threadUtils = threadUtils;
    }

    /**
     * Called on an executor thread; it may block and may throw.
     */
    protected abstract Bitmap render(Asset asset) throws Exception;

    /**
     * The handler gets the bitmap, or null when the asset could not be rendered, on the UI thread.
     */
    public void render(final Asset asset, final Signal.Handler<Bitmap> handler) {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = render(asset);
                } catch (Exception e) {
                    DpsLog.e(DpsLogCategory.FOLIO_VIEW, e, "Cannot render %s", asset.uri);
                }
                // The variable above is assigned twice, so the inner Runnable needs this final
                // copy.
                final Bitmap rendered = bitmap;
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onDispatch(rendered);
                    }
                });
            }
        });
    }
}
