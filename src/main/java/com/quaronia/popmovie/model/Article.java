/*
 * A persisted article of a folio, stored in the article table with its title, position,
 * orientations and trust flag. Its tiles and its one-shot named anchor live only in memory and are
 * not columns. Both are guarded by the article's lock, because tiles are written by the parse on a
 * worker thread.
 */
package com.quaronia.popmovie.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quaronia.popmovie.foliomodel.SupportedOrientations;
import com.quaronia.popmovie.foliomodel.Tile;
import com.quaronia.popmovie.utils.ModificationKey;

import java.util.List;

@DatabaseTable(tableName = "article")
public class Article extends FolioPart<Article> {

    @DatabaseField
    String title;

    @DatabaseField
    int index;

    @DatabaseField
    SupportedOrientations orientations;

    @DatabaseField
    boolean isTrustedContent;

    private List<Tile> _tiles;
    private String _namedAnchor;

    /**
     * For the ORM, which fills fields after construction; the fresh key means no outside caller
     * can pass checkKey for such an article.
     */
    Article() {
        super(new ModificationKey());
    }

    public Article(ModificationKey key, String folioId, String id, String title, int index,
                   SupportedOrientations orientations, boolean isTrustedContent) {
        super(key);
        // The storage id joins folio and article ids, e.g. f1 and a2 give f1/a2, so equal article
        // ids in different folios don't collide.
        this.localStorageId = folioId + "/" + id;
        this.folioId = folioId;
        this.id = id;
        this.title = title;
        this.index = index;
        this.orientations = orientations;
        this.isTrustedContent = isTrustedContent;
    }

    public String getTitle() {
        return title;
    }

    public SupportedOrientations getOrientations() {
        return orientations;
    }

    public boolean isTrustedContent() {
        return isTrustedContent;
    }

    /**
     * Null until the article's own XML has been parsed.
     */
    public synchronized List<Tile> getTiles() {
        return _tiles;
    }

    public void setTiles(List<Tile> tiles) {
        List<Tile> old;
        // The swap is locked, but the change signal fires outside the lock, so handlers never run
        // while holding it.
        synchronized (this) {
            old = _tiles;
            _tiles = tiles;
        }
        // Unlike the keyed setters, any caller may set tiles; listeners receive the old and new
        // lists.
        changed("tiles", old, tiles);
    }

    public synchronized void setNamedAnchor(String namedAnchor) {
        _namedAnchor = namedAnchor;
    }

    /**
     * The anchor is given once, then null.
     */
    public synchronized String getAndResetNamedAnchor() {
        String anchor = _namedAnchor;
        _namedAnchor = null;
        return anchor;
    }
}
