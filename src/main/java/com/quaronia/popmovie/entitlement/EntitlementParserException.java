/*
 * A checked exception that only wraps an underlying cause.
 */
package com.quaronia.popmovie.entitlement;

public class EntitlementParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public EntitlementParserException(Throwable cause) {
		super(cause);
	}
}
