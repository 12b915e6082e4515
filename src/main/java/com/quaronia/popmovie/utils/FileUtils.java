/*
 * Builds File objects and deletes file trees depth-first, sparing the entries that a filter
 * accepts.
 */
package com.quaronia.popmovie.utils;

import java.io.File;
import java.io.FileFilter;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FileUtils {

    @Inject
    public FileUtils() {
    }

    public File createFile(File dir, String name) {
        return new File(dir, name);
    }

    /**
     * Deletes the file, or the directory with all it holds, but for the files that keep accepts;
     * a null keep deletes all. A null or missing file is left alone.
     */
    public void recursiveDelete(File file, FileFilter keep) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                recursiveDelete(child, keep);
            }
        }
        // Children go first, so a directory is empty by the time it is deleted. A directory that
        // still holds a kept file is not empty, so its delete fails and it stays. The keep filter
        // is asked about directories too.
        if (keep == null || !keep.accept(file)) {
            file.delete();
        }
    }
}
