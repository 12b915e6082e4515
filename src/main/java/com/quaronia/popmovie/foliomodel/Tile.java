/*
 * Plain holder filled by FolioXmlReader, whose browseThumbnail is null when the tile element names
 * no thumbnail.
 */
package com.quaronia.popmovie.foliomodel;

/**
 * One tile of an article: its content and the thumbnail shown while the content loads.
 */
public class Tile {

    public final Asset content;
    public final Asset browseThumbnail;

    public Tile(Asset content, Asset browseThumbnail) {
        this.content = content;
        this.browseThumbnail = browseThumbnail;
    }
}
