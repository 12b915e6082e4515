/*
 * Wraps a storage root and reports whether it can be written.
 */
package com.quaronia.popmovie.utils;

import java.io.File;

/**
 * A volume that folios are stored on.
 */
public class StorageLocation {

    private final File _root;

    public StorageLocation(File root) {
        _root = root;
    }

    public boolean canWrite() {
        // A null root counts as not writable.
        return _root != null && _root.canWrite();
    }
}
