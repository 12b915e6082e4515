/*
 * Fills in each article's tiles by reading its Article.xml from under the folio's root through the
 * content resolver, as a background Operation. The reordering for focus works on a private copy of
 * the list, so the folio's own order is untouched. Cancellation is checked between articles, so a
 * cancel takes effect only after the article in progress finishes.
 */
package com.quaronia.popmovie.library.operation;

import android.content.ContentResolver;
import android.net.Uri;

import com.quaronia.popmovie.foliomodel.parser.FolioXmlReader;
import com.quaronia.popmovie.model.Article;
import com.quaronia.popmovie.model.Folio;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads each article's own XML into its tiles, the article in focus first. Each article signals
 * its tiles as they come, so that is the parse's progress.
 */
public class FolioParse extends Operation<FolioParse.Progress> {

    public static class Progress {
    }

    private final Folio _folio;
    private final int _focusIndex;
    private final FolioXmlReader _folioXmlReader;
    private final ContentResolver _contentResolver;

    FolioParse(OperationOwner owner, Folio folio, int focusIndex, FolioXmlReader folioXmlReader, ContentResolver contentResolver) {
        // Passed as not state-changing, unlike the other operations built by OperationFactory.
        super(owner, false);
        _folio = folio;
        _focusIndex = focusIndex;
        _folioXmlReader = folioXmlReader;
        _contentResolver = contentResolver;
    }

    public String getFolioId() {
        return _folio.getId();
    }

    @Override
    protected void work() throws Exception {
        // A copy, so moving the focused article does not reorder the folio's reading order.
        List<Article> articles = new ArrayList<Article>(_folio.getArticles());
        // Index 0 needs no move, and an out-of-range index is ignored rather than throwing; with
        // five articles and focus 2 the order becomes 2, 0, 1, 3, 4.
        if (_focusIndex > 0 && _focusIndex < articles.size()) {
            articles.add(0, articles.remove(_focusIndex));
        }
        for (Article article : articles) {
            if (isCancelled()) {
                return;
            }
            // Each article lives in a directory named by its id under the folio root, e.g.
            // root/a1/Article.xml.
            Uri articleRoot = Uri.withAppendedPath(_folio.getRootUri(), article.getId());
            article.setTiles(_folioXmlReader.readArticleXml(
                    _contentResolver.openInputStream(Uri.withAppendedPath(articleRoot, "Article.xml")), articleRoot));
        }
    }
}
