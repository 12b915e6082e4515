/*
 * An injectable singleton with no fields or methods beyond its constructor.
 */
package com.quaronia.popmovie.folioview.controller;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioViewUtils {

    @Inject
    public FolioViewUtils() {
    }
}
