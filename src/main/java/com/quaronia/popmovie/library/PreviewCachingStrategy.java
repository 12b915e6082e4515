/*
 * Pairs one cover grid with the folio preview provider; both are fixed at construction,
 * package-visible, and kept for the life of the strategy.
 */
package com.quaronia.popmovie.library;

import com.quaronia.popmovie.library.preview.FolioPreviewProvider;

/**
 * Caches the folio previews that a cover grid shows.
 */
public class PreviewCachingStrategy {

    final CoverGridView _view;
    final FolioPreviewProvider _folioPreviewProvider;

    public PreviewCachingStrategy(CoverGridView view, FolioPreviewProvider folioPreviewProvider) {
        _view = view;
        _folioPreviewProvider = folioPreviewProvider;
    }
}
