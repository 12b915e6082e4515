/*
 * Tests LibraryModel's operations against a local server: updates, sign-in and sign-out,
 * subscriptions, key-checked modification, persistence, and the parsing of article tiles.
 * Operations run on the model's _executor and stay in _currentOperations until they end, so finish
 * polls until the operation's id is gone. The first property name of every changed-signal batch is
 * recorded in _changes for the tests that look for a given property.
 */
package com.quaronia.popmovie.library.model;

import static com.quaronia.popmovie.TestSupport.EMAIL;
import static com.quaronia.popmovie.TestSupport.PASSWORD;
import static com.quaronia.popmovie.TestSupport.await;
import static com.quaronia.popmovie.TestSupport.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.quaronia.popmovie.TestSupport;
import com.quaronia.popmovie.entitlement.EntitlementService;
import com.quaronia.popmovie.foliomodel.SupportedOrientations;
import com.quaronia.popmovie.foliomodel.parser.FolioReaderException;
import com.quaronia.popmovie.foliomodel.parser.FolioXmlReader;
import com.quaronia.popmovie.library.operation.FolioParse;
import com.quaronia.popmovie.library.operation.Operation;
import com.quaronia.popmovie.library.operation.OperationFactory;
import com.quaronia.popmovie.model.Article;
import com.quaronia.popmovie.model.Folio;
import com.quaronia.popmovie.persistence.PersistenceManager;
import com.quaronia.popmovie.purchasing.PurchasingService.PurchaseResponse;
import com.quaronia.popmovie.signal.SignalFactory;
import com.quaronia.popmovie.utils.ModificationKey;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LibraryModelTest {

    private StandInServer _server;
    private LibraryModel _model;
    private final List<String> _changes = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        _server = TestSupport.startServer();
        _model = get(LibraryModel.class);
        _model.getChangedSignal().add(changes -> _changes.add(changes.get(0).getPropertyName()));
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    private void finish(Operation<?> operation) throws Exception {
        // The check runs on a clone of the map rather than on the live map that the running
        // operations edit.
        await(() -> !_model._currentOperations.clone().containsKey(operation.getId()));
    }

    /**
     * Runs the work as a state-changing operation of the model, and returns its key once done.
     */
    private ModificationKey runWithKey(final Runnable work) throws Exception {
        // A one-element array lets the anonymous work method hand the operation's key back out to
        // this method.
        final ModificationKey[] key = new ModificationKey[1];
        Operation<Void> operation = new Operation<Void>(_model, true) {
            @Override
            protected void work() {
                // The key is read inside work, the only place here where the running operation's
                // key is available.
                key[0] = getKey();
                work.run();
            }
        };
        operation.start(_model._executor);
        finish(operation);
        // A failure inside work is stored on the operation rather than thrown, so it is rethrown
        // here to fail the test.
        if (operation.getThrowable() != null) {
            throw new AssertionError(operation.getThrowable());
        }
        return key[0];
    }

    private static Folio folio(ModificationKey key, String id) {
        return new Folio(key, id, id, false, Uri.parse("file:///" + id));
    }

    @Test
    public void updateAddsTheServersFoliosOnce() throws Exception {
        _server.addFolio("<folio id='one' title='One'><article id='a'/></folio>");
        _server.addFolio("<folio id='two' title='Two'/>");
        final List<Folio> added = new ArrayList<Folio>();
        _model.getFolios().getAddSignal().add(added::addAll);

        Operation<?> update = _model.update();
        // A second update requested while the first is running returns null instead of starting
        // another one.
        assertNull(_model.update());
        finish(update);
        assertNull(update.getThrowable());
        assertEquals(2, added.size());
        assertEquals("One", _model.getFolios().get("one").getTitle());
        assertEquals(1, _model.getFolios().get("one").getArticles().size());
        // Once the update ends, the model holds the server's last-modified value.
        assertEquals(_server.getLastModified(), _model.getServerLastModifiedDate());
    }

    @Test
    public void signInAndSignOutChangeTheSignedInState() throws Exception {
        // A wrong password ends the operation with a throwable and leaves the model signed out.
        Operation<?> refused = _model.signIn(EMAIL, "wrong");
        finish(refused);
        assertNotNull(refused.getThrowable());
        assertFalse(_model.isSignedIn());

        finish(_model.signIn(EMAIL, PASSWORD));
        assertTrue(_model.isSignedIn());
        assertTrue(_changes.contains("isSignedIn"));

        finish(_model.signOut());
        assertFalse(_model.isSignedIn());
    }

    @Test
    public void signOutDuringAnUpdateSignsOutOnceTheUpdateIsRemoved() throws Exception {
        finish(_model.signIn(EMAIL, PASSWORD));
        Operation<?> update = _model.update();
        // Sign-out during an update returns null rather than an operation; the update gets
        // cancelled, and the sign-out takes effect after it.
        assertNull(_model.signOut());
        await(() -> !_model.isSignedIn());
        assertTrue(update.isCancelled());
    }

    @Test
    public void onlyAPurchasedResponseSubscribes() throws Exception {
        // A response not marked as purchased fails the operation and records no subscription.
        Operation<?> unpaid = _model.subscribe("monthly", new PurchaseResponse(false, 0));
        finish(unpaid);
        assertNotNull(unpaid.getThrowable());
        assertFalse(_model.isCurrentlySubscribed());
        assertTrue(_model.getSubscriptions().values().isEmpty());

        finish(_model.subscribe("monthly", new PurchaseResponse(true, 1000)));
        assertTrue(_model.isCurrentlySubscribed());
        assertTrue(_changes.contains("isCurrentlySubscribed"));
    }

    @Test
    public void modifyingTakesTheCurrentKeyOrTheFoliosOwn() throws Exception {
        final ModificationKey folioKey = new ModificationKey();
        final Folio one = folio(folioKey, "one");
        // The key captured from the finished operation is stale, so every modification below that
        // uses it must throw IllegalArgumentException.
        ModificationKey stale = runWithKey(() -> _model.addFolios(_model._modificationKey, Arrays.asList(one, folio(null, "two"))));
        for (Runnable modification : new Runnable[] {
                () -> _model.addFolios(stale, Collections.<Folio>emptyList()),
                () -> _model.removeFolios(stale, Collections.<Folio>emptyList()),
                () -> _model.addSubscriptions(stale, Collections.emptyList()),
                () -> _model.setServerLastModifiedDate(stale, "now"),
                () -> _model.removeFolios(folioKey, Arrays.asList(one, _model.getFolios().get("two")))}) {
            try {
                modification.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        // With the folio's own key and only that folio, the removal succeeds without the model's
        // current key.
        _model.removeFolios(folioKey, Collections.singletonList(one));
        assertNull(_model.getFolios().get("one"));
        assertNotNull(_model.getFolios().get("two"));
    }

    @Test
    public void persistedLibraryLoadsBackButForDroppedFolios() throws Exception {
        runWithKey(() -> _model.addFolios(_model._modificationKey, Arrays.asList(folio(null, "kept"), folio(null, "dropped"))));
        finish(_model.subscribe("monthly", new PurchaseResponse(true, 1000)));
        _model.persist();
        get(PersistenceManager.class).getWritableDatabase().execSQL("UPDATE `folio` SET `shouldPersist` = 0 WHERE `id` = 'dropped'");

        // A new model loads from the database: the kept folio and the subscription come back,
        // while "dropped" is left out and also deleted from the table.
        LibraryModel fresh = new LibraryModel(new SignalFactory(), get(EntitlementService.class));
        assertNotNull(fresh.getFolios().get("kept"));
        assertNull(fresh.getFolios().get("dropped"));
        assertNull(Folio.getDao().queryForId("dropped"));
        assertTrue(fresh.isCurrentlySubscribed());
    }

    @Test
    public void folioParseFillsTheTilesFocusFirstAndEndsOnABadArticle() throws Exception {
        File dir = TestSupport.write(RuntimeEnvironment.getApplication().getFilesDir(),
                "f/a/Article.xml", "<article><tile content='page.png'/></article>",
                "f/b/Article.xml", "<article><tile content='page.pdf' thumbnail='thumb.png'/><tile content='page.html'/></article>",
                "f/c/Article.xml", "<article><tile");
        // The manifest lists only a and b under the base URI of folder f, so c's broken file is
        // not touched here.
        Folio folio = new FolioXmlReader().readTopLevelFolioXml(new java.io.ByteArrayInputStream(
                "<folio id='f'><article id='a'/><article id='b'/></folio>".getBytes()), Uri.fromFile(new File(dir, "f")));
        final List<String> order = new ArrayList<String>();
        for (Article article : folio.getArticles()) {
            article.getChangedSignal().add(changes -> order.add(changes.get(0).getSource().getId()));
        }
        // A focus index of 1 makes b parse before a, so the articles' change signals arrive in the
        // order b, a.
        FolioParse parse = get(OperationFactory.class).createFolioParse(folio, 1);
        parse.start(_model._executor);
        finish(parse);
        assertNull(parse.getThrowable());
        assertEquals(Arrays.asList("b", "a"), order);
        // Article b gets both of its tiles, the PDF with its thumbnail and the HTML one.
        assertEquals(2, folio.getArticles().get(1).getTiles().size());

        // Article c has truncated XML and "missing" has no folder; each parse must end with a
        // FolioReaderException or a FileNotFoundException.
        for (String article : new String[] {"c", "missing"}) {
            ModificationKey key = new ModificationKey();
            Folio broken = new Folio(key, "f", "f", false, Uri.fromFile(new File(dir, "f")));
            broken.getArticles().add(new Article(key, "f", article, article, 0, SupportedOrientations.BOTH, false));
            parse = get(OperationFactory.class).createFolioParse(broken, 0);
            parse.start(_model._executor);
            finish(parse);
            assertTrue(parse.getThrowable() instanceof FolioReaderException || parse.getThrowable() instanceof FileNotFoundException);
        }
    }
}
