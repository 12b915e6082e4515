/*
 * An injectable singleton with no fields or methods; the graph shares one instance.
 */
package com.quaronia.popmovie.pdf;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PdfManager {

    @Inject
    public PdfManager() {
    }
}
