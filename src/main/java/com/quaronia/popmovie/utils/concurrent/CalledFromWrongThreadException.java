/*
 * Unchecked exception that carries only a message, for code that is called on a thread where it
 * may not run.
 */
package com.quaronia.popmovie.utils.concurrent;

public class CalledFromWrongThreadException extends RuntimeException {
	private static final long serialVersionUID = -2198043386254966905L;

	public CalledFromWrongThreadException(String message) {
		super(message);
	}
}
