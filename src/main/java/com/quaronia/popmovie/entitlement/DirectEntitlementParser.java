/*
 * Builds the XML credentials body for a sign-in request and reads the sign-in reply into a
 * DirectEntitlementResponse. Parsing relies on the createParser, readXmlTextNoFail and skipTag
 * helpers inherited from BaseXmlParser. One instance is shared as a singleton, so each call keeps
 * its state in locals rather than fields.
 */
package com.quaronia.popmovie.entitlement;

import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;
import com.quaronia.popmovie.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
public class DirectEntitlementParser extends BaseXmlParser {
	
	@Inject
	DirectEntitlementParser() {
		super();
	}
	
	public String createCredentialsPayload(
		String emailAddress,
		String password) 
		throws DirectEntitlementParserException {

		// Content escaping keeps markup characters from breaking the document; for example,
		// password "a<b" becomes "a&lt;b".
		final Escaper escaper = XmlEscapers.xmlContentEscaper();

		// A null email or password becomes an empty element instead of the text "null".
		return String.format((java.util.Locale) null, "<credentials><emailAddress>%s</emailAddress><password>%s</password></credentials>", 
				escaper.escape(emailAddress == null ? "" : emailAddress),
				escaper.escape(password == null ? "" : password));
		
	}
	
	public DirectEntitlementResponse parseSignInResponse(InputStream in) throws DirectEntitlementParserException {
		DirectEntitlementResponse response = new DirectEntitlementResponse();
		
		// A null stream returns the default response: code -1, no token and no error code.
		if (in == null) { return response; }
		
		try {
			XmlPullParser parser = this.createParser(in);

			// Walks the parser events until next() returns an END_TAG; text and other non-start
			// events are passed over.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				
				String tag = parser.getName();
				if (tag.equals("result")) {
					// A missing or non-numeric httpResponseCode attribute makes parseInt throw
					// NumberFormatException, which is wrapped below.
					response.httpResponseCode = Integer.parseInt(parser.getAttributeValue(null, "httpResponseCode"));
					response.errorCode = parser.getAttributeValue(null, "errorCode");
				}
				else if (tag.equals("authToken")) {
					response.token = readXmlTextNoFail(parser);
				}
				else {
					// Unrecognised elements are skipped whole, so their children are never matched
					// as result or authToken.
					skipTag(parser);
				}
			}
		}
		catch (IOException ioe) {
			throw new DirectEntitlementParserException(ioe);
		} catch (XmlPullParserException xppe) {
			throw new DirectEntitlementParserException(xppe);
		} catch (NumberFormatException nfe) {
			throw new DirectEntitlementParserException(nfe);
		}
		finally {
			// Closes the stream on every path, including after a wrapped exception; close failures
			// are swallowed.
			if (in != null) {
				try {
					in.close();
				}
				catch (Exception e) {
					// ignore; nothing can be done if closing fails
				}
			}
		}
		
		return response;
	}
}
