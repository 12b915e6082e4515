package com.quaronia.popmovie.foliomodel.parser;

import android.net.Uri;

import com.quaronia.popmovie.foliomodel.SupportedOrientations;
import com.quaronia.popmovie.model.Article;
import com.quaronia.popmovie.model.Folio;
import com.quaronia.popmovie.utils.BaseXmlParser;
import com.quaronia.popmovie.utils.ModificationKey;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads Folio.xml: {@code <folio id="…" title="…" bindingDirection="left|right">} holding
 * {@code <article id="…" title="…" orientations="portrait|landscape|both" trusted="true|false"/>}
 * in reading order.
 */
@Singleton
public class FolioXmlReader extends BaseXmlParser {

	@Inject
	public FolioXmlReader() {
	}

	/**
	 * The folio is neither installed nor viewable; it and its articles share one new key.
	 */
	public Folio readTopLevelFolioXml(InputStream in, Uri root) throws FolioReaderException {
		try {
			XmlPullParser parser = createParser(in);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "folio");
			ModificationKey key = new ModificationKey();
			Folio folio = new Folio(key, requiredAttribute(parser, "id"), parser.getAttributeValue(null, "title"),
					"right".equals(parser.getAttributeValue(null, "bindingDirection")), root);
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("article")) {
					folio.getArticles().add(new Article(key, folio.getId(), requiredAttribute(parser, "id"),
							parser.getAttributeValue(null, "title"), folio.getArticles().size(),
							orientations(parser.getAttributeValue(null, "orientations")),
							"true".equals(parser.getAttributeValue(null, "trusted"))));
				}
				skipTag(parser);
			}
			return folio;
		} catch (XmlPullParserException e) {
			throw new FolioReaderException(e);
		} catch (IOException e) {
			throw new FolioReaderException(e);
		} finally {
			try {
				in.close();
			} catch (IOException ignore) {
			}
		}
	}

	private static String requiredAttribute(XmlPullParser parser, String name) throws XmlPullParserException {
		String value = parser.getAttributeValue(null, name);
		if (value == null) {
			throw new XmlPullParserException("<" + parser.getName() + "> without " + name, parser, null);
		}
		return value;
	}

	private static SupportedOrientations orientations(String value) {
		if ("portrait".equals(value)) {
			return SupportedOrientations.PORTRAIT_ONLY;
		}
		return "landscape".equals(value) ? SupportedOrientations.LANDSCAPE_ONLY : SupportedOrientations.BOTH;
	}
}
