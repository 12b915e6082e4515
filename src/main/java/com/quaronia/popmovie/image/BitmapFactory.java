/*
 * Decodes images from content URIs and caches each bitmap by URI, so a second decode of the same
 * URI returns the same object until releaseResources empties the cache.
 */
package com.quaronia.popmovie.image;

import android.graphics.Bitmap;
import android.net.Uri;

import com.quaronia.popmovie.MainApplication;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decodes raster assets, keeping each decoded bitmap for reuse until the resources are released.
 */
@Singleton
public class BitmapFactory {

    private final Map<Uri, Bitmap> _bitmaps = new HashMap<Uri, Bitmap>();

    @Inject
    public BitmapFactory() {
    }

    public Bitmap decode(Uri uri) throws IOException {
        // The lock covers only map access; opening and decoding run outside it so other lookups
        // are not blocked meanwhile.
        synchronized (_bitmaps) {
            if (_bitmaps.containsKey(uri)) {
                return _bitmaps.get(uri);
            }
        }
        InputStream in = MainApplication.getAppContext().getContentResolver().openInputStream(uri);
        Bitmap bitmap;
        try {
            bitmap = android.graphics.BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        // decodeStream returns null for data it cannot decode; that surfaces as
        // FileNotFoundException and nothing is cached.
        if (bitmap == null) {
            throw new FileNotFoundException("Not an image: " + uri);
        }
        synchronized (_bitmaps) {
            _bitmaps.put(uri, bitmap);
        }
        return bitmap;
    }

    /**
     * Forgets the decoded bitmaps, recycling them too when asked.
     */
    public void releaseResources(boolean recycle) {
        synchronized (_bitmaps) {
            // Recycled bitmaps can no longer be drawn, so callers still holding one must not use
            // it after a recycling release.
            if (recycle) {
                for (Bitmap bitmap : _bitmaps.values()) {
                    bitmap.recycle();
                }
            }
            _bitmaps.clear();
        }
    }
}
