/*
 * Builds the reading screen and keeps it on the folio's current article. The constructor gets a
 * drawer layout from the view factory and fills its table of contents with one row per article. It
 * then puts a two-way scroll view holding an article view beneath the drawer. Clicking a row asks
 * NavigationController to go to that article, which changes the folio's scroll position and fires
 * the folio's changed signal; the handler then redraws the article on the UI thread. onDestroy
 * must be called when the screen goes away to undo the subscription made here.
 */
package com.quaronia.popmovie.folioview.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.quaronia.popmovie.R;
import com.quaronia.popmovie.content.ContentFactory;
import com.quaronia.popmovie.folioview.toc.TocListView;
import com.quaronia.popmovie.folioview.view.ArticleView;
import com.quaronia.popmovie.folioview.view.FolioDrawerLayout;
import com.quaronia.popmovie.folioview.view.ScrollView2D;
import com.quaronia.popmovie.model.Article;
import com.quaronia.popmovie.model.Folio;
import com.quaronia.popmovie.model.PropertyChange;
import com.quaronia.popmovie.signal.Signal;
import com.quaronia.popmovie.utils.concurrent.ThreadUtils;
import com.quaronia.popmovie.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading screen's view of a folio: the article at the folio's scroll position, and the
 * table of contents in the drawer.
 */
public class FolioViewController {

    private final Folio _folio;
    private final ContentFactory _contentFactory;
    private final ThreadUtils _threadUtils;
    private final FolioDrawerLayout _view;
    private final ScrollView2D _scrollView;
    private final ArticleView _articleView;

    /**
     * Subscribed to the folio for the controller's life and removed in onDestroy; being one
     * instance, the remove matches the add.
     */
    private final Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Folio>> changes) {
            // Only the first change in each batch is checked, so a batch reaches showArticle only
            // when scrollPosition is its first entry.
            if (changes.get(0).getPropertyName().equals("scrollPosition")) {
                // The dispatching thread is not fixed here, and showArticle changes views, so the
                // redraw is posted to the UI thread.
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showArticle();
                    }
                });
            }
        }
    };

    FolioViewController(Folio folio, Activity activity, ViewFactory viewFactory, ContentFactory contentFactory,
                        final NavigationController navigationController, ThreadUtils threadUtils) {
        _folio = folio;
        _contentFactory = contentFactory;
        _threadUtils = threadUtils;
        _view = viewFactory.createFolioView(activity);
        List<String> titles = new ArrayList<String>();
        for (Article article : folio.getArticles()) {
            // A row shows the title, or the article id when the title is null, so no row text is
            // null.
            titles.add(article.getTitle() == null ? article.getId() : article.getTitle());
        }
        TocListView toc = _view.findViewById(R.id.toc_list);
        toc.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, titles));
        toc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows were added in getArticles order, so the row position is the article index.
                navigationController.goToArticle(position);
            }
        });
        _scrollView = viewFactory.createScrollView(activity);
        _articleView = viewFactory.createArticleView(activity);
        _scrollView.addView(_articleView);
        // Index 0 puts the scroll view first among the frame's children, so it is drawn beneath
        // the drawer and any other children.
        _view.addView(_scrollView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Subscribing before the first showArticle means a scroll change made after this point
        // still redraws.
        folio.getChangedSignal().add(_folioChangedHandler);
        showArticle();
    }

    public View getView() {
        return _view;
    }

    private void showArticle() {
        // getFocusIndex is used as an index into getArticles, so it must lie between 0 and the
        // article count minus one.
        _articleView.setArticle(_folio.getArticles().get(_folio.getScrollPosition().getFocusIndex()), _contentFactory, _threadUtils);
        // Each newly shown article starts at its top-left corner rather than at the previous
        // article's offset.
        _scrollView.scrollTo(0, 0);
    }

    public void onDestroy() {
        _folio.getChangedSignal().remove(_folioChangedHandler);
        // Passing null makes the article view drop its own article subscription and its tiles.
        _articleView.setArticle(null, _contentFactory, _threadUtils);
    }
}
