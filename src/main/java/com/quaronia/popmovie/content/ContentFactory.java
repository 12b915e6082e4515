/*
 * Builds the displayable content for a tile, choosing by the runtime type of the tile's content
 * asset. Raster and PDF assets become CrossfadeViews that layer an optional thumbnail under the
 * full asset, and HTML assets become an HtmlAssetView. A null tile or an unknown asset type yields
 * null. Renderers come from the injected RendererFactory, and every view shares the injected
 * SignalFactory. The fields are filled by injection after construction, so contentForTile is only
 * usable on an instance obtained from the graph.
 */
package com.quaronia.popmovie.content;

import android.content.Context;

import com.quaronia.popmovie.debug.log.DpsLog;
import com.quaronia.popmovie.debug.log.DpsLogCategory;
import com.quaronia.popmovie.foliomodel.HtmlAsset;
import com.quaronia.popmovie.foliomodel.PdfAsset;
import com.quaronia.popmovie.foliomodel.RasterAsset;
import com.quaronia.popmovie.foliomodel.Tile;
import com.quaronia.popmovie.folioview.controller.FolioViewUtils;
import com.quaronia.popmovie.folioview.model.FolioViewModel;
import com.quaronia.popmovie.image.BitmapFactory;
import com.quaronia.popmovie.model.Article;
import com.quaronia.popmovie.pdf.PdfManager;
import com.quaronia.popmovie.signal.SignalFactory;
import com.quaronia.popmovie.utils.ActivityLifecycleService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ContentFactory {

    @Inject BitmapFactory _bitmapFactory;
    @Inject FolioViewModel _folioViewModel;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject ActivityLifecycleService _activityLifecycleService;
    @Inject PdfManager _pdfManager;
    @Inject RendererFactory _rendererFactory;
    @Inject SignalFactory _signalFactory;

    @Inject
    public ContentFactory() {
    }

    // Creates tile content based on asset types in the tile.
    public IContent contentForTile(Article article, Tile tile, Context context) {
        IContent tileContent = null;
        if (tile != null) {
            // A browse thumbnail of any type other than RasterAsset is treated as absent, so the
            // crossfade gets no thumbnail layer.
            RasterAsset browseThumbnailAsset = tile.browseThumbnail instanceof RasterAsset ? (RasterAsset) tile.browseThumbnail : null;
            if (tile.content instanceof RasterAsset) {
                // Show a non-scrollable image asset in a crossfade view
                tileContent = contentForRasterAsset(article, (RasterAsset) tile.content, browseThumbnailAsset, context);
            } else if (tile.content instanceof PdfAsset) {
                // Show the PDF in a crossfade view
                tileContent = contentForPdfAsset(article, (PdfAsset) tile.content, browseThumbnailAsset, context);
            } else if (tile.content instanceof HtmlAsset) {
                // Show the HTML in an html view
                tileContent = contentForHtmlAsset(article, (HtmlAsset) tile.content, browseThumbnailAsset, context);
            }
        }
        // Callers must handle null here, which results from a null tile or from content that is
        // none of the three handled asset types.
        return tileContent;
    }

    //-----------------------------------------------------------------------------
    // Raster Assets

    private CrossfadeView contentForRasterAsset(Article article, RasterAsset rasterAsset, RasterAsset browseThumbnailAsset, Context context) {
        // Show a non-scrollable image asset in a crossfade view
        AssetView thumbnailView = browseThumbnailAsset == null ? null : new AssetView(context, browseThumbnailAsset,
                _rendererFactory.rendererForAsset(article, browseThumbnailAsset), LoadPriority.ContentType.TILE_BACKGROUND, _signalFactory);
        // The full image loads at TILE_FOREGROUND priority, while the thumbnail, when present,
        // loads at TILE_BACKGROUND.
        AssetView assetView = new AssetView(context, rasterAsset,
                _rendererFactory.rendererForAsset(article, rasterAsset), LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory);
        // The third view slot is null because a raster tile has no scaled layer, unlike the PDF
        // case below.
        return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND, thumbnailView, assetView, null, _signalFactory, -1);
    }

    //-----------------------------------------------------------------------------
    // PDF

    private CrossfadeView contentForPdfAsset(Article article, PdfAsset pdfAsset, RasterAsset browseThumbnailAsset, Context context) {
        // The conditional avoids dereferencing a missing thumbnail when logging its URI.
        DpsLog.d(DpsLogCategory.FOLIO_VIEW,"%s -- %s",pdfAsset.uri.toString(), browseThumbnailAsset == null ? null : browseThumbnailAsset.uri.toString());
        AssetView thumbnailView = browseThumbnailAsset == null ? null : new AssetView(context, browseThumbnailAsset,
                _rendererFactory.rendererForAsset(article, browseThumbnailAsset), LoadPriority.ContentType.TILE_BACKGROUND, _signalFactory);
        // Two views are built over the same PDF. They differ only in the last flag passed to
        // rendererForPdfAsset and in load priority: TILE_FOREGROUND here and TILE_VIEWPORT for the
        // second view.
        AssetView pdfView = new AssetView(context, pdfAsset,
                _rendererFactory.rendererForPdfAsset(article, pdfAsset, false, false), LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory);
        AssetView scaledPdfView = new AssetView(context, pdfAsset,
                _rendererFactory.rendererForPdfAsset(article, pdfAsset, false, true), LoadPriority.ContentType.TILE_VIEWPORT, _signalFactory);
        return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND, thumbnailView, pdfView, scaledPdfView, _signalFactory, -1);
    }

    //-----------------------------------------------------------------------------
    // HTML

    private IContent contentForHtmlAsset(Article article, HtmlAsset htmlAsset, RasterAsset browseThumbnailAsset, Context context) {
        DpsLog.v(DpsLogCategory.HTML, "contentForHtmlAsset");
        // HTML tiles get no thumbnail layer. The view receives the article's named anchor,
        // obtained through getAndResetNamedAnchor, together with its trusted-content flag and the
        // lifecycle service.
        return new HtmlAssetView(context, htmlAsset, LoadPriority.ContentType.TILE_FOREGROUND,
                article.getAndResetNamedAnchor(), article.isTrustedContent(), _signalFactory, _activityLifecycleService);
    }
}
