/*
 * Fills a vertical layout with one content view per tile of the set article. It keeps the layout
 * invisible until a ContentReadyHandler reports the contents ready to display. setArticle
 * subscribes to the article's changed signal, and when tiles change, showTiles rebuilds everything
 * on the UI thread. Before an article's tile list exists it is null, so the view stays empty until
 * that change arrives.
 */
package com.quaronia.popmovie.folioview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.quaronia.popmovie.content.ContentFactory;
import com.quaronia.popmovie.content.ContentReadyHandler;
import com.quaronia.popmovie.content.IContent;
import com.quaronia.popmovie.content.delegates.IContentLifecycle;
import com.quaronia.popmovie.foliomodel.Tile;
import com.quaronia.popmovie.model.Article;
import com.quaronia.popmovie.model.PropertyChange;
import com.quaronia.popmovie.signal.Signal;
import com.quaronia.popmovie.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an article's tiles, one under the other, once its parse has given them and all are ready
 * to display.
 */
public class ArticleView extends LinearLayout implements ContentReadyHandler.ContentReadyListener {

    private Article _article;
    private ContentFactory _contentFactory;
    private ThreadUtils _threadUtils;
    private ContentReadyHandler _contentReadyHandler;

    private final Signal.Handler<List<PropertyChange<Article>>> _articleChangedHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Article>> changes) {
            // Only the first change of a batch is examined; rebuilding is posted to the UI thread
            // because it adds and removes views.
            if (changes.get(0).getPropertyName().equals("tiles")) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTiles();
                    }
                });
            }
        }
    };

    public ArticleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Shows the article, following its parse; null shows nothing.
     */
    public void setArticle(Article article, ContentFactory contentFactory, ThreadUtils threadUtils) {
        if (_article != null) {
            // Unsubscribing from the previous article stops its later tile changes from redrawing
            // this view.
            _article.getChangedSignal().remove(_articleChangedHandler);
        }
        _article = article;
        _contentFactory = contentFactory;
        _threadUtils = threadUtils;
        if (article != null) {
            article.getChangedSignal().add(_articleChangedHandler);
        }
        showTiles();
    }

    private void showTiles() {
        if (_contentReadyHandler != null) {
            // The old ready handler is turned off and dropped so it no longer changes this view's
            // visibility for contents being removed.
            _contentReadyHandler.setEnabled(false);
            _contentReadyHandler = null;
        }
        removeAllViews();
        // Kept invisible while contents load; onShowContent shows it and onHideContent hides it
        // again.
        setVisibility(INVISIBLE);
        List<Tile> tiles = _article == null ? null : _article.getTiles();
        if (tiles != null) {
            List<IContent> contents = new ArrayList<IContent>();
            for (Tile tile : tiles) {
                IContent content = _contentFactory.contentForTile(_article, tile, getContext());
                // A tile the factory gives no content for is skipped; each content is cast to
                // View, so the factory must return views.
                if (content != null) {
                    contents.add(content);
                    addView((View) content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }
            // Gets the same contents that were just added as views, with READY_TO_DISPLAY as the
            // state to report on.
            _contentReadyHandler = new ContentReadyHandler(_article, contents, this,
                    IContentLifecycle.ReadyState.READY_TO_DISPLAY, _threadUtils);
        }
    }

    @Override
    public void onShowContent(Object key) {
        setVisibility(VISIBLE);
    }

    @Override
    public void onHideContent(Object key) {
        setVisibility(INVISIBLE);
    }
}
