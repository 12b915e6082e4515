/*
 * An immutable value compared by focus index alone, so two positions with the same index are equal
 * and hash alike.
 */
package com.quaronia.popmovie.model;

import java.io.Serializable;

/**
 * Where a folio is being read: the index of the article in focus.
 */
public class ScrollPosition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Index 0, which Folio uses when no position is stored.
     */
    public static final ScrollPosition BEGINNING = new ScrollPosition(0);

    private final int _focusIndex;

    public ScrollPosition(int focusIndex) {
        _focusIndex = focusIndex;
    }

    public int getFocusIndex() {
        return _focusIndex;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ScrollPosition && ((ScrollPosition) other)._focusIndex == _focusIndex;
    }

    @Override
    public int hashCode() {
        // The index itself is the hash, which matches equals.
        return _focusIndex;
    }
}
