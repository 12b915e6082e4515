/*
 * Singleton factory that pairs each CoverGridView passed to create with the injected
 * FolioPreviewProvider, returning a new PreviewCachingStrategy on every call.
 */
package com.quaronia.popmovie.library;

import com.quaronia.popmovie.library.preview.FolioPreviewProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreviewCachingStrategyFactory {

    @Inject
    FolioPreviewProvider _folioPreviewProvider;

    @Inject
    public PreviewCachingStrategyFactory() {
    }

    public PreviewCachingStrategy create(final CoverGridView view) {
        return new PreviewCachingStrategy(view, _folioPreviewProvider);
    }

}
