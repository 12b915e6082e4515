/*
 * Checks the Folio and Article model four ways: parsing a top-level folio XML through
 * FolioXmlReader, rejecting malformed or incomplete XML with FolioReaderException, storing a folio
 * with persist and loading it back through Folio.getDao, and guarding setters with a
 * ModificationKey. The read helper turns a string into a stream and always passes the same root
 * URI, so the parsed folio's root URI can be checked against it. Robolectric supplies
 * android.net.Uri and the rest of the Android runtime these classes need.
 */
package com.quaronia.popmovie.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.quaronia.popmovie.foliomodel.SupportedOrientations;
import com.quaronia.popmovie.foliomodel.parser.FolioReaderException;
import com.quaronia.popmovie.foliomodel.parser.FolioXmlReader;
import com.quaronia.popmovie.utils.ModificationKey;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FolioModelTest {

    private static Folio read(String xml) throws Exception {
        return new FolioXmlReader().readTopLevelFolioXml(new ByteArrayInputStream(xml.getBytes("UTF-8")), Uri.parse("file:///folio"));
    }

    @Test
    public void readsTheFolioWithItsArticlesInOrder() throws Exception {
        // Article a is portrait only, b is landscape only with trusted='true', and c has no
        // orientations attribute; the asserts below expect a missing attribute to read as BOTH.
        Folio folio = read("<folio id='f' title='Folio' bindingDirection='right'><article id='a' title='A' orientations='portrait'/>"
                + "<article id='b' orientations='landscape' trusted='true'></article><article id='c'/></folio>");
        assertEquals("f", folio.getId());
        assertEquals("Folio", folio.getTitle());
        assertTrue(folio.isRightBinding());
        // A freshly parsed folio must be neither viewable nor installed; the || makes the assert
        // fail if either flag is set.
        assertFalse(folio.isViewable() || folio.isInstalled());
        assertEquals(Uri.parse("file:///folio"), folio.getRootUri());
        List<Article> articles = folio.getArticles();
        assertEquals(3, articles.size());
        assertEquals("a", articles.get(0).getId());
        assertEquals(SupportedOrientations.PORTRAIT_ONLY, articles.get(0).getOrientations());
        assertEquals(SupportedOrientations.LANDSCAPE_ONLY, articles.get(1).getOrientations());
        assertTrue(articles.get(1).isTrustedContent());
        assertEquals(SupportedOrientations.BOTH, articles.get(2).getOrientations());
    }

    @Test
    public void badXmlRaisesFolioReaderException() throws Exception {
        // Three failures: an unclosed document, a folio without an id, and a root element other
        // than folio. fail(xml) names the input that was wrongly accepted.
        for (String xml : new String[] {"<folio id='f'><article id='a'>", "<folio title='no id'/>", "<library/>"}) {
            try {
                read(xml);
                fail(xml);
            } catch (FolioReaderException expected) {
            }
        }
    }

    @Test
    public void persistedFolioLoadsBackWithItsArticlesAndPosition() throws Exception {
        // The folio and both articles share this one key, and later setters such as setVolumeId
        // must present it.
        ModificationKey key = new ModificationKey();
        Folio folio = new Folio(key, "f", "Folio", false, Uri.parse("file:///folio"));
        folio.getArticles().add(new Article(key, "f", "a", "A", 0, SupportedOrientations.BOTH, false));
        folio.getArticles().add(new Article(key, "f", "b", "B", 1, SupportedOrientations.PORTRAIT_ONLY, true));
        folio.setVolumeId(key, "internal");
        folio.setScrollPosition(new ScrollPosition(1));
        // Only the folio is queried back by id, yet two articles are expected with it, so persist
        // has to store the articles too.
        folio.persist();

        Folio loaded = Folio.getDao().queryForId("f");
        assertEquals("Folio", loaded.getTitle());
        assertEquals("internal", loaded.getVolumeId());
        assertEquals(new ScrollPosition(1), loaded.getScrollPosition());
        assertEquals(Uri.parse("file:///folio"), loaded.getRootUri());
        assertEquals(2, loaded.getArticles().size());
        // Index 1 is article b, added second with index 1, so its portrait-only orientation and
        // trusted flag must survive the round trip.
        Article second = loaded.getArticles().get(1);
        assertEquals("B", second.getTitle());
        assertEquals(SupportedOrientations.PORTRAIT_ONLY, second.getOrientations());
        assertTrue(second.isTrustedContent());
    }

    @Test
    public void settersTakeOnlyTheFoliosOwnKeyAndSignalTheChange() {
        ModificationKey key = new ModificationKey();
        Folio folio = new Folio(key, "f", "Folio", false, null);
        Article article = new Article(key, "f", "a", "A", 0, SupportedOrientations.BOTH, false);
        try {
            // The folio refuses any key other than the one it was built with, even a newly made
            // key of the same type.
            folio.setViewable(new ModificationKey(), true);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            article.setInstalled(new ModificationKey(), true);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        final List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
        // The listener receives a collection of PropertyChange objects and appends all of them, so
        // changes.get(0) below is the first change raised by setViewable.
        folio.getChangedSignal().add(changes::addAll);
        folio.setViewable(key, true);
        // The article accepts the same key that the folio holds, because both were built with it.
        article.setInstalled(key, true);
        assertTrue(folio.isViewable());
        assertEquals("isViewable", changes.get(0).getPropertyName());
        assertEquals(Boolean.TRUE, changes.get(0).getNewValue());
    }
}
