/*
 * Wraps Android's XmlPullParser. createParser makes a parser over a stream, readXmlTextNoFail
 * gathers an element's text by walking its events, and skipTag reuses that walk to pass over an
 * element.
 */
package com.quaronia.popmovie.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseXmlParser {

	/**
	 * The parser stands at START_DOCUMENT.
	 */
	public XmlPullParser createParser(InputStream in) throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser detect the encoding from the stream.
		parser.setInput(in, null);
		return parser;
	}

	/**
	 * Returns the text inside the current element, nested elements' text included, and leaves the
	 * parser on the element's end tag.
	 */
	public String readXmlTextNoFail(XmlPullParser parser) throws XmlPullParserException, IOException {
		StringBuilder text = new StringBuilder();
		// Depth starts at 1 for the start tag the parser must stand on; nested start tags raise it
		// and end tags lower it. For <a>x<b>y</b>z</a> the result is xyz, and the loop stops on
		// </a>.
		for (int depth = 1; depth > 0; ) {
			int event = parser.next();
			if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				// Reaching the end of the document before depth returns to 0 throws instead of
				// returning partial text.
				throw new XmlPullParserException("Unexpected end of document");
			}
		}
		return text.toString();
	}

	/**
	 * Skips the current element with its children, leaving the parser on its end tag.
	 */
	public void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
		readXmlTextNoFail(parser);
	}
}
