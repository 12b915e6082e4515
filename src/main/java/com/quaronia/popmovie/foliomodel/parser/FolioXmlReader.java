/*
 * Parses the folio XML formats into model objects with a pull parser from BaseXmlParser. Each
 * public method checks the root element, walks its direct children in order and closes the stream,
 * wrapping parser and I/O errors in FolioReaderException. Folios yield Folio and Article objects
 * sharing one new ModificationKey per folio; articles yield Tile lists whose assets are typed by
 * file extension.
 */
package com.quaronia.popmovie.foliomodel.parser;

import android.net.Uri;

import com.quaronia.popmovie.foliomodel.Asset;
import com.quaronia.popmovie.foliomodel.HtmlAsset;
import com.quaronia.popmovie.foliomodel.PdfAsset;
import com.quaronia.popmovie.foliomodel.RasterAsset;
import com.quaronia.popmovie.foliomodel.SupportedOrientations;
import com.quaronia.popmovie.foliomodel.Tile;
import com.quaronia.popmovie.model.Article;
import com.quaronia.popmovie.model.Folio;
import com.quaronia.popmovie.utils.BaseXmlParser;
import com.quaronia.popmovie.utils.ModificationKey;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads Folio.xml: {@code <folio id="…" title="…" bindingDirection="left|right">} holding
 * {@code <article id="…" title="…" orientations="portrait|landscape|both" trusted="true|false"/>}
 * in reading order; the library's list, {@code <library>} holding such folios; and an article's
 * own {@code <articleId>/Article.xml}, {@code <article>} holding
 * {@code <tile content="page.png|page.pdf|page.html" thumbnail="thumb.png"/>} in order, with
 * paths relative to the article.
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
		// The stream is closed here whether reading succeeds or fails, so the caller must not
		// reuse it.
		try (InputStream stream = in) {
			return readFolio(open(stream, "folio"), root);
		} catch (XmlPullParserException | IOException e) {
			throw new FolioReaderException(e);
		}
	}

	/**
	 * Each folio's root is its id under the base.
	 */
	public List<Folio> readLibraryXml(InputStream in, Uri base) throws FolioReaderException {
		try (InputStream stream = in) {
			XmlPullParser parser = open(stream, "library");
			List<Folio> folios = new ArrayList<Folio>();
			// Reads folios until the closing library tag; any other child element makes require
			// throw. Example: base .../library and id f1 give the root .../library/f1.
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				parser.require(XmlPullParser.START_TAG, null, "folio");
				folios.add(readFolio(parser, Uri.withAppendedPath(base, requiredAttribute(parser, "id"))));
			}
			return folios;
		} catch (XmlPullParserException | IOException e) {
			throw new FolioReaderException(e);
		}
	}

	public List<Tile> readArticleXml(InputStream in, Uri articleRoot) throws FolioReaderException {
		try (InputStream stream = in) {
			XmlPullParser parser = open(stream, "article");
			List<Tile> tiles = new ArrayList<Tile>();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				// Elements other than tile are ignored, but every child is still passed to skipTag
				// before the next one is read.
				if (parser.getName().equals("tile")) {
					String thumbnail = parser.getAttributeValue(null, "thumbnail");
					tiles.add(new Tile(asset(articleRoot, requiredAttribute(parser, "content")),
							thumbnail == null ? null : new RasterAsset(Uri.withAppendedPath(articleRoot, thumbnail))));
				}
				skipTag(parser);
			}
			return tiles;
		} catch (XmlPullParserException | IOException e) {
			throw new FolioReaderException(e);
		}
	}

	private XmlPullParser open(InputStream in, String rootTag) throws XmlPullParserException, IOException {
		XmlPullParser parser = createParser(in);
		// nextTag passes over leading whitespace and throws on other text; require then throws
		// unless the first element is rootTag.
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, rootTag);
		return parser;
	}

	private Folio readFolio(XmlPullParser parser, Uri root) throws XmlPullParserException, IOException {
		// Every folio gets its own key, shared with its articles.
		ModificationKey key = new ModificationKey();
		Folio folio = new Folio(key, requiredAttribute(parser, "id"), parser.getAttributeValue(null, "title"),
				"right".equals(parser.getAttributeValue(null, "bindingDirection")), root);
		// The loop ends at the folio's own end tag, which leaves the library loop ready to read
		// the next folio.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if (parser.getName().equals("article")) {
				// The index is the count before adding, so articles are numbered 0, 1, 2 in
				// document order. The trusted flag is set only by the exact value "true".
				folio.getArticles().add(new Article(key, folio.getId(), requiredAttribute(parser, "id"),
						parser.getAttributeValue(null, "title"), folio.getArticles().size(),
						orientations(parser.getAttributeValue(null, "orientations")),
						"true".equals(parser.getAttributeValue(null, "trusted"))));
			}
			skipTag(parser);
		}
		return folio;
	}

	private static String requiredAttribute(XmlPullParser parser, String name) throws XmlPullParserException {
		String value = parser.getAttributeValue(null, name);
		if (value == null) {
			// The message names the element and the attribute, for example "<tile> without
			// content", and the parser supplies the position.
			throw new XmlPullParserException("<" + parser.getName() + "> without " + name, parser, null);
		}
		return value;
	}

	private static SupportedOrientations orientations(String value) {
		if ("portrait".equals(value)) {
			return SupportedOrientations.PORTRAIT_ONLY;
		}
		// Null or any other value, "both" included, gives BOTH.
		return "landscape".equals(value) ? SupportedOrientations.LANDSCAPE_ONLY : SupportedOrientations.BOTH;
	}

	private static Asset asset(Uri articleRoot, String path) {
		Uri uri = Uri.withAppendedPath(articleRoot, path);
		// The checks are case-sensitive and PDF comes first: page.pdf gives a PdfAsset, page.htm
		// an HtmlAsset, and PAGE.PDF or page.jpg a RasterAsset.
		if (path.endsWith(".pdf")) {
			return new PdfAsset(uri);
		}
		return path.endsWith(".html") || path.endsWith(".htm") ? new HtmlAsset(uri) : new RasterAsset(uri);
	}
}
