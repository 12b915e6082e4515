/*
 * Gives every stored model object a string primary key, a persist flag, an ownership key and a
 * change signal. Subclasses guard their setters with checkKey and report each change through
 * changed, which listeners receive as a one-element list. persist and unpersist reach the DAO for
 * the runtime class through the application graph's PersistenceManager.
 */
package com.quaronia.popmovie.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.quaronia.popmovie.MainApplication;
import com.quaronia.popmovie.persistence.PersistenceManager;
import com.quaronia.popmovie.signal.Signal;
import com.quaronia.popmovie.signal.SignalFactory;
import com.quaronia.popmovie.utils.ModificationKey;

import java.sql.SQLException;
import java.util.List;

/**
 * Base of the persisted parts of the model. Setters that take a ModificationKey accept only the
 * key this content was made with, compared by identity.
 */
public abstract class ContentImpl<T extends ContentImpl<T>> {

    /**
     * Primary key; each subclass builds it in its constructor, and persist updates the row with
     * this id if one exists.
     */
    @DatabaseField(id = true)
    protected String localStorageId;

    @DatabaseField
    protected boolean shouldPersist = true;

    private ModificationKey modificationKey;

    private final SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal = new SignalFactory.SignalImpl<List<PropertyChange<T>>>();

    protected ContentImpl(ModificationKey modificationKey) {
        this.modificationKey = modificationKey;
    }

    /**
     * Looks up the persistence manager on every call rather than holding one.
     */
    protected static <D> Dao<D, String> getDao(Class<D> type) throws SQLException {
        return MainApplication.getApplication().getApplicationGraph().get(PersistenceManager.class).getDao(type);
    }

    public boolean validateKey(ModificationKey key) {
        // Identity, not equals: a key that merely looks the same is rejected, and a null key
        // passes only for content whose key is null.
        return key == modificationKey;
    }

    protected void checkKey(ModificationKey key) {
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
    }

    @SuppressWarnings("unchecked")
    protected void changed(String propertyName, Object oldValue, Object newValue) {
        // The unchecked cast relies on each subclass naming itself as T, as Folio, Article and
        // Subscription do.
        _changedSignal.dispatch(PropertyChange.createList((T) this, propertyName, oldValue, newValue));
    }

    public Signal<List<PropertyChange<T>>> getChangedSignal() {
        return _changedSignal;
    }

    public String getLocalStorageId() {
        return localStorageId;
    }

    public boolean shouldPersist() {
        return shouldPersist;
    }

    @SuppressWarnings("unchecked")
    public void persist() throws SQLException {
        // createOrUpdate inserts a new row or overwrites the one with the same localStorageId.
        getDao((Class<T>) getClass()).createOrUpdate((T) this);
    }

    public void unpersist() throws SQLException {
        // Removes the row with this object's localStorageId; the in-memory object and its
        // listeners are left as they are.
        getDao(getClass()).deleteById(localStorageId);
    }
}
