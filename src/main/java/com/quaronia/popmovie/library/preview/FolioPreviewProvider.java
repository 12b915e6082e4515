/*
 * An injectable singleton with no fields or methods; the graph shares one instance.
 */
package com.quaronia.popmovie.library.preview;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioPreviewProvider {

    @Inject
    public FolioPreviewProvider() {
    }
}
