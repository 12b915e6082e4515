/*
 * Names the kinds of tile content passed to the content views' constructors.
 */
package com.quaronia.popmovie.content;

public class LoadPriority {

    public enum ContentType {
        TILE_BACKGROUND, TILE_FOREGROUND, TILE_VIEWPORT
    }
}
