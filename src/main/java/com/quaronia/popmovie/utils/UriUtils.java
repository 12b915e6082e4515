/*
 * Static helper for joining path pieces.
 */
package com.quaronia.popmovie.utils;

public final class UriUtils {

	private UriUtils() {
	}

	/**
	 * Joins the two parts with exactly one slash.
	 */
	public static String combinePathParts(String first, String second) {
		// a/ and /b give a/b, a and b also give a/b, and two empty parts give /.
		return first.replaceAll("/+$", "") + "/" + second.replaceAll("^/+", "");
	}
}
