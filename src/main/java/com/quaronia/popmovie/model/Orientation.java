/*
 * The two screen orientations, portrait and landscape, as enum constants.
 */
package com.quaronia.popmovie.model;

public enum Orientation {
    PORTRAIT, LANDSCAPE
}
