/*
 * The orientations an article allows; FolioXmlReader reads a missing or unknown value as BOTH.
 */
package com.quaronia.popmovie.foliomodel;

public enum SupportedOrientations {
    NONE, PORTRAIT_ONLY, LANDSCAPE_ONLY, BOTH
}
