/*
 * Checked wrapper for I/O, XML-pull or number-format failures during reply parsing.
 */
package com.quaronia.popmovie.entitlement;

public class DirectEntitlementParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public DirectEntitlementParserException(Throwable cause) {
		super(cause);
	}
}
