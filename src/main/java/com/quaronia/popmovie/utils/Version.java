/*
 * Holds a three-part version number and orders and compares versions numerically, part by part.
 */
package com.quaronia.popmovie.utils;

public class Version implements Comparable<Version> {

    private final int _major;
    private final int _minor;
    private final int _revision;

    public Version(int major, int minor) {
        this(major, minor, 0);
    }

    public Version(int major, int minor, int revision) {
        _major = major;
        _minor = minor;
        _revision = revision;
    }

    /**
     * Reads "major.minor" or "major.minor.revision".
     */
    public static Version fromString(String version) {
        // Needs at least two dot-separated numbers. A single 1 throws
        // ArrayIndexOutOfBoundsException, 1.x throws NumberFormatException, and parts past the
        // third are ignored.
        String[] parts = version.trim().split("\\.");
        return new Version(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
    }

    @Override
    public int compareTo(Version other) {
        // Compares numbers rather than text, so 1.10.0 comes after 1.9.5.
        if (_major != other._major) {
            return _major < other._major ? -1 : 1;
        }
        if (_minor != other._minor) {
            return _minor < other._minor ? -1 : 1;
        }
        return _revision == other._revision ? 0 : (_revision < other._revision ? -1 : 1);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Version && compareTo((Version) other) == 0;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, which compares all three parts: 1.2.3 hashes to (31 + 2) * 31 + 3 =
        // 1026.
        return (_major * 31 + _minor) * 31 + _revision;
    }

    @Override
    public String toString() {
        // Always prints three parts, so new Version(1, 2) prints 1.2.0 and equals fromString of
        // 1.2.0.
        return _major + "." + _minor + "." + _revision;
    }
}
