/*
 * Common base for the parts of a folio, carrying the part id, the owning folio id and an installed
 * flag as columns; setInstalled accepts only the part's own key and announces the change to its
 * listeners.
 */
package com.quaronia.popmovie.model;

import com.j256.ormlite.field.DatabaseField;
import com.quaronia.popmovie.utils.ModificationKey;

public abstract class FolioPart<T extends FolioPart<T>> extends ContentImpl<T> {

    @DatabaseField
    protected String id;

    @DatabaseField
    protected String folioId;

    @DatabaseField
    protected boolean isInstalled;

    protected FolioPart(ModificationKey modificationKey) {
        super(modificationKey);
    }

    public String getId() {
        return id;
    }

    public void setInstalled(ModificationKey key, boolean installed) {
        checkKey(key);
        boolean old = isInstalled;
        isInstalled = installed;
        changed("isInstalled", old, installed);
    }
}
