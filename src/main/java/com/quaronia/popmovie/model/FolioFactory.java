/*
 * An injectable singleton with no fields or methods; the graph shares one instance.
 */
package com.quaronia.popmovie.model;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioFactory {

    @Inject
    public FolioFactory() {
    }
}
