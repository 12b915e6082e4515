/*
 * An image asset that RendererFactory decodes through the BitmapFactory.
 */
package com.quaronia.popmovie.foliomodel;

import android.net.Uri;

public class RasterAsset extends Asset {

    public RasterAsset(Uri uri) {
        super(uri);
    }
}
