/*
 * An injectable singleton with no fields or methods beyond its constructor.
 */
package com.quaronia.popmovie.image;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapPool {

    @Inject
    public BitmapPool() {
    }
}
