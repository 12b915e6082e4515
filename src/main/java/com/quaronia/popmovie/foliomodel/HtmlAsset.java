/*
 * An asset that HtmlAssetView loads as a web page from its URI.
 */
package com.quaronia.popmovie.foliomodel;

import android.net.Uri;

public class HtmlAsset extends Asset {

    public HtmlAsset(Uri uri) {
        super(uri);
    }
}
