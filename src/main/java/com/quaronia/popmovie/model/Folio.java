/*
 * Keyed setters guard installation, viewability and volume id, and each one announces its change;
 * the scroll position is open to any caller. _articles is the in-memory article list. A folio
 * built in code starts with an empty list, while one the ORM builds starts null and queries the
 * article table, by folio id in index order, on first access. persist and unpersist walk that
 * list, so they can also trigger the load.
 */
package com.quaronia.popmovie.model;

import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quaronia.popmovie.utils.ModificationKey;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A folio and its articles, in reading order. Persisting a folio persists its articles; a folio
 * loaded from the database loads its articles when they are first asked for.
 */
@DatabaseTable(tableName = "folio")
public class Folio extends ContentImpl<Folio> {

    @DatabaseField
    String id;

    @DatabaseField
    String title;

    @DatabaseField
    boolean isRightBinding;

    @DatabaseField
    boolean isViewable;

    @DatabaseField
    boolean isInstalled;

    /**
     * Starts at -1, and no setter in this class changes it.
     */
    @DatabaseField
    int installedVersion = -1;

    @DatabaseField
    String volumeId;

    @DatabaseField
    String localRoot;

    /**
     * Stored as a serialized blob, so ScrollPosition must stay Serializable with a stable
     * serialVersionUID.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    ScrollPosition scrollPosition = ScrollPosition.BEGINNING;

    private List<Article> _articles;

    /**
     * Leaves _articles null, which getArticles takes as the signal to load from the database.
     */
    Folio() {
        super(new ModificationKey());
    }

    public Folio(ModificationKey key, String id, String title, boolean isRightBinding, Uri root) {
        super(key);
        // The folio id doubles as the primary key.
        this.localStorageId = id;
        this.id = id;
        this.title = title;
        this.isRightBinding = isRightBinding;
        // Kept as a string column; getRootUri parses it back, and null stays null.
        this.localRoot = root == null ? null : root.toString();
        // An empty, non-null list, so a folio built here never queries the database for articles.
        _articles = new ArrayList<Article>();
    }

    public static Dao<Folio, String> getDao() throws SQLException {
        return getDao(Folio.class);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRightBinding() {
        return isRightBinding;
    }

    public Uri getRootUri() {
        return localRoot == null ? null : Uri.parse(localRoot);
    }

    public boolean isViewable() {
        return isViewable;
    }

    public void setViewable(ModificationKey key, boolean viewable) {
        // Throws IllegalArgumentException before any change if the key is not this folio's own.
        checkKey(key);
        boolean old = isViewable;
        isViewable = viewable;
        changed("isViewable", old, viewable);
    }

    public boolean isInstalled() {
        return isInstalled;
    }

    public void setInstalled(ModificationKey key, boolean installed) {
        checkKey(key);
        boolean old = isInstalled;
        isInstalled = installed;
        changed("isInstalled", old, installed);
    }

    public int getInstalledVersion() {
        return installedVersion;
    }

    public String getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(ModificationKey key, String volumeId) {
        checkKey(key);
        String old = this.volumeId;
        this.volumeId = volumeId;
        changed("volumeId", old, volumeId);
    }

    /**
     * A folio read from a database that had no position starts at the beginning.
     */
    public synchronized ScrollPosition getScrollPosition() {
        return scrollPosition == null ? ScrollPosition.BEGINNING : scrollPosition;
    }

    public void setScrollPosition(ScrollPosition position) {
        ScrollPosition old;
        // Old and new are swapped under the lock, and listeners are told outside it.
        synchronized (this) {
            old = scrollPosition;
            scrollPosition = position;
        }
        // Fires even when the position is unchanged, since no equality check is made.
        changed("scrollPosition", old, position);
    }

    public synchronized List<Article> getArticles() {
        if (_articles == null) {
            try {
                // Ascending by the index column, so the list is in reading order.
                _articles = Article.getDao(Article.class).queryBuilder().orderBy("index", true).where().eq("folioId", id).query();
            } catch (SQLException e) {
                // A failed query leaves an empty list cached, so this instance does not retry it.
                _articles = new ArrayList<Article>();
            }
        }
        return _articles;
    }

    public Map<String, FolioPart> getPartsMap() {
        // LinkedHashMap keeps reading order; an article id seen twice keeps the later article at
        // the first one's position.
        Map<String, FolioPart> parts = new LinkedHashMap<String, FolioPart>();
        for (Article article : getArticles()) {
            parts.put(article.getId(), article);
        }
        return parts;
    }

    @Override
    public void persist() throws SQLException {
        // The folio row is written before its articles.
        super.persist();
        for (Article article : getArticles()) {
            article.persist();
        }
    }

    @Override
    public void unpersist() throws SQLException {
        // Articles are removed first and the folio row last, the reverse of persist.
        for (Article article : getArticles()) {
            article.unpersist();
        }
        super.unpersist();
    }
}
