/*
 * A singleton that the object graph can create and inject; it keeps no state.
 */
package com.quaronia.popmovie.content;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MediaPlaybackManager {

    @Inject
    public MediaPlaybackManager() {
    }
}
