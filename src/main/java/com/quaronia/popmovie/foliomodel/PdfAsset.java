/*
 * An asset whose first page RendererFactory draws through PdfRenderer.
 */
package com.quaronia.popmovie.foliomodel;

import android.net.Uri;

public class PdfAsset extends Asset {

    public PdfAsset(Uri uri) {
        super(uri);
    }
}
