/*
 * Builds Renderer instances that share the injected background executor and ThreadUtils. The
 * raster renderer decodes an asset's URI. The PDF renderer opens each PDF once, keeps the open
 * PdfRenderer in a map keyed by URI that all PDF renderers share, and draws page 0 into a new
 * white bitmap whose size depends on the thumbnail and scaled flags. releaseResources closes every
 * open PdfRenderer.
 */
package com.quaronia.popmovie.content;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;

import com.quaronia.popmovie.MainApplication;
import com.quaronia.popmovie.foliomodel.Asset;
import com.quaronia.popmovie.foliomodel.PdfAsset;
import com.quaronia.popmovie.foliomodel.RasterAsset;
import com.quaronia.popmovie.image.BitmapFactory;
import com.quaronia.popmovie.model.Article;
import com.quaronia.popmovie.utils.concurrent.BackgroundExecutor;
import com.quaronia.popmovie.utils.concurrent.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Renderers for the tiles' assets: raster assets through the BitmapFactory, the first page of a
 * PDF through Android's PdfRenderer, whose open documents are kept until the resources are
 * released.
 */
@Singleton
public class RendererFactory {

    @Inject BitmapFactory _bitmapFactory;
    @Inject BackgroundExecutor _executor;
    @Inject ThreadUtils _threadUtils;

    /**
     * Guarded by synchronizing on the map itself. PdfRenderer allows only one open page at a time,
     * so rendering also happens under this lock, which makes renders of any PDFs run one after
     * another.
     */
    private final Map<Uri, PdfRenderer> _pdfRenderers = new HashMap<Uri, PdfRenderer>();

    @Inject
    public RendererFactory() {
    }

    public Renderer rendererForAsset(Article article, RasterAsset asset) {
        return new Renderer(_executor, _threadUtils) {
            @Override
            protected Bitmap render(Asset asset) throws Exception {
                // Decodes whatever asset render is called with, not the asset passed to
                // rendererForAsset.
                return _bitmapFactory.decode(asset.uri);
            }
        };
    }

    /**
     * A thumbnail renders the page at half its size, the scaled view at twice its size.
     */
    public Renderer rendererForPdfAsset(Article article, PdfAsset asset, final boolean thumbnail, final boolean scaled) {
        return new Renderer(_executor, _threadUtils) {
            @Override
            protected Bitmap render(Asset asset) throws Exception {
                synchronized (_pdfRenderers) {
                    PdfRenderer renderer = _pdfRenderers.get(asset.uri);
                    if (renderer == null) {
                        // PdfRenderer takes ownership of the descriptor and closes it when the
                        // renderer is closed.
                        renderer = new PdfRenderer(MainApplication.getAppContext().getContentResolver()
                                .openFileDescriptor(asset.uri, "r"));
                        _pdfRenderers.put(asset.uri, renderer);
                    }
                    // Only the first page is ever drawn.
                    PdfRenderer.Page page = renderer.openPage(0);
                    try {
                        // The thumbnail flag wins over scaled. A page 612 by 792 points gives a
                        // 306 by 396 bitmap as a thumbnail, 1224 by 1584 when scaled, and 612 by
                        // 792 otherwise.
                        float scale = thumbnail ? 0.5f : (scaled ? 2f : 1f);
                        Bitmap bitmap = Bitmap.createBitmap(Math.round(page.getWidth() * scale),
                                Math.round(page.getHeight() * scale), Bitmap.Config.ARGB_8888);
                        // PDF pages can leave areas transparent; the white fill gives them a page
                        // background.
                        bitmap.eraseColor(Color.WHITE);
                        // With no clip and no transform, PdfRenderer scales the page to fill the
                        // bitmap, so the bitmap size alone sets the scale.
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        return bitmap;
                    } finally {
                        // Closing the page lets the next openPage on this renderer succeed.
                        page.close();
                    }
                }
            }
        };
    }

    public void releaseResources() {
        // Taking the lock waits for any render in progress. A later render reopens the file and
        // puts it in the map again.
        synchronized (_pdfRenderers) {
            for (PdfRenderer renderer : _pdfRenderers.values()) {
                renderer.close();
            }
            _pdfRenderers.clear();
        }
    }
}
