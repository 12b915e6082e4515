/*
 * Carries, as its cause, the XML or I/O failure FolioXmlReader met.
 */
package com.quaronia.popmovie.foliomodel.parser;

public class FolioReaderException extends Exception {
	private static final long serialVersionUID = 1L;

	public FolioReaderException(Throwable cause) {
		super(cause);
	}
}
