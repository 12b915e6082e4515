/*
 * Base type for folio assets, each located by the URI fixed at construction.
 */
package com.quaronia.popmovie.foliomodel;

import android.net.Uri;

public abstract class Asset {

    public final Uri uri;

    protected Asset(Uri uri) {
        this.uri = uri;
    }
}
