/*
 * Tests the JavaScript bridge between LibraryActivity's web page and the app's services. Setup
 * publishes one folio "one", opens the activity, takes its WebView and the JsApiMediator
 * registered under BRIDGE_NAME, and waits for the first library update to settle. The test feeds
 * the page's messages in through mediator.out, and input reads what the app sent back from the
 * last javascript: URL loaded into a WebView.
 */
package com.quaronia.popmovie.library;

import static com.quaronia.popmovie.TestSupport.await;
import static com.quaronia.popmovie.TestSupport.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quaronia.popmovie.TestSupport;
import com.quaronia.popmovie.content.ContentFactory;
import com.quaronia.popmovie.folioview.model.FolioViewModel;
import com.quaronia.popmovie.foliomodel.HtmlAsset;
import com.quaronia.popmovie.foliomodel.SupportedOrientations;
import com.quaronia.popmovie.foliomodel.Tile;
import com.quaronia.popmovie.jsapi.JsApiMediator;
import com.quaronia.popmovie.jsapi.ReadingApiMediator;
import com.quaronia.popmovie.library.model.LibraryModel;
import com.quaronia.popmovie.model.Article;
import com.quaronia.popmovie.model.ContentImpl;
import com.quaronia.popmovie.model.Folio;
import com.quaronia.popmovie.utils.ModificationKey;

import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest {

    /**
     * The batch holds two messages: the bridge announcing itself at window.bridge, then the ready
     * event whose type String.format fills in, LibraryAPIReady for the library page or
     * ReadingAPIReady for reading HTML.
     */
    private static final String START = "[{'event':{'type':'BridgeInitialized','bridgeLocation':'window.bridge'}},"
            + "{'event':{'type':'%s','version':'1.0.1','id':'page'}}]";

    private StandInServer _server;
    private LibraryModel _model;
    private WebView _webView;
    private JsApiMediator _mediator;

    @Before
    public void setUp() throws Exception {
        _server = TestSupport.startServer();
        // The folio is added before the activity starts, so the first update already includes it.
        _server.addFolio("<folio id='one' title='One'/>");
        _model = get(LibraryModel.class);
        Activity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        _webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        _mediator = (JsApiMediator) shadowOf(_webView).getJavascriptInterface(LibraryActivity.BRIDGE_NAME);
        awaitUpdate();
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    private void awaitUpdate() throws Exception {
        // An update counts as done when the model has no state-changing operation left; the looper
        // is then idled so the results queued on the main thread reach the page.
        await(() -> _model.getCurrentStateChangingOperation() == null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The messages of the page's last input, which must be of the type.
     */
    private static JSONArray input(WebView webView, String type) throws Exception {
        // Only the most recent load is read, so a caller must check right after the action that
        // should have sent the message.
        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:window.bridge.input(";
        String suffix = ",'" + type + "')";
        assertTrue(url, url.startsWith(prefix) && url.endsWith(suffix));
        // For example, with type _update, the URL
        // javascript:window.bridge.input([{...}],'_update') yields the array [{...}].
        return new JSONArray(url.substring(prefix.length(), url.length() - suffix.length()));
    }

    private static ModificationKey keyOf(Folio folio) throws Exception {
        // The key is private to ContentImpl, so reflection is the way this test obtains the key it
        // passes to setViewable and removeFolios for the folio.
        Field field = ContentImpl.class.getDeclaredField("modificationKey");
        field.setAccessible(true);
        return (ModificationKey) field.get(folio);
    }

    @Test
    public void bridgeStartSendsEveryServiceWithTheLibrarysFolios() throws Exception {
        assertEquals("file:///android_asset/library/index.html", shadowOf(_webView).getLastLoadedUrl());
        _mediator.out(String.format(START, "LibraryAPIReady"));
        JSONArray services = input(_webView, "_initialize");
        // Eight services are sent: authentication at index 0, the library with its folio map at
        // index 1, and device details including deviceId at index 4.
        assertEquals(8, services.length());
        JSONObject library = services.getJSONObject(1);
        assertEquals("libraryService", library.getString("path"));
        assertEquals("One", library.getJSONObject("update").getJSONArray("folioMap").getJSONObject(0).getString("title"));
        assertEquals("authenticationService", services.getJSONObject(0).getString("path"));
        assertTrue(services.getJSONObject(4).getJSONObject("update").has("deviceId"));
    }

    @Test
    public void actionsReachTheNamedServiceAndBadInputOnlyLogs() throws Exception {
        _mediator.out(String.format(START, "LibraryAPIReady"));
        // The batch holds an unknown action for a real service, an action for a destination that
        // doesn't exist, and a call to dialogService; exactly one "Unknown JS action: bogus" line
        // may be logged for it.
        _mediator.out("{'event':{'type':'LibraryAPIActions','actions':[{'action':'bogus','destination':'libraryService'},"
                + "{'action':'bogus','destination':'nowhere'},{'action':'call','destination':'dialogService'}]}}");
        // Malformed JSON must produce a single log line, and the call must not throw.
        _mediator.out("{bad");
        int unknown = 0;
        int unparsed = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JS_BRIDGE")) {
            unknown += item.msg.startsWith("Unknown JS action: bogus") ? 1 : 0;
            unparsed += item.msg.startsWith("Can't parse JSON data from bridge: {bad") ? 1 : 0;
        }
        assertEquals(1, unknown);
        assertEquals(1, unparsed);
    }

    @Test
    public void libraryChangesReachThePageAsUpdates() throws Exception {
        _mediator.out(String.format(START, "LibraryAPIReady"));
        _server.addFolio("<folio id='two' title='Two'/>");
        // The update adds folio two, and the page receives an _update whose path is the folio map
        // and whose add list holds that folio.
        _model.update();
        awaitUpdate();
        JSONObject added = input(_webView, "_update").getJSONObject(0);
        assertEquals("libraryService.folioMap", added.getString("path"));
        assertTrue(added.getJSONArray("add").toString().contains("\"id\":\"two\""));

        Folio two = _model.getFolios().get("two");
        // Changing one folio sends an update addressed to that folio's entry in the map, not to
        // the whole map.
        two.setViewable(keyOf(two), true);
        JSONObject changed = input(_webView, "_update").getJSONObject(0);
        assertEquals("libraryService.folioMap['two']", changed.getString("path"));
        assertTrue(changed.getJSONObject("update").getBoolean("isViewable"));

        // Removing the folio sends its id in a remove list.
        _model.removeFolios(keyOf(two), Collections.singletonList(two));
        assertEquals("two", input(_webView, "_update").getJSONObject(0).getJSONArray("remove").getString(0));
    }

    @Test
    public void trustedHtmlGetsTheReadingBridgeWithTheCurrentFolio() throws Exception {
        FolioViewModel viewModel = get(FolioViewModel.class);
        // The view model's current folio is what the reading service reports to the page.
        viewModel.setCurrentFolio(new Folio(new ModificationKey(), "one", "One", false, null));
        Article trusted = new Article(new ModificationKey(), "one", "a", "A", 0, SupportedOrientations.BOTH, true);
        // The content for an HTML tile is a WebView, and it carries its own ReadingApiMediator
        // under the same bridge name.
        WebView html = (WebView) get(ContentFactory.class).contentForTile(trusted,
                new Tile(new HtmlAsset(Uri.parse("file:///page.html")), null), _webView.getContext());
        ReadingApiMediator mediator = (ReadingApiMediator) shadowOf(html).getJavascriptInterface(LibraryActivity.BRIDGE_NAME);

        mediator.out(String.format(START, "ReadingAPIReady"));
        JSONObject reading = input(html, "_initialize").getJSONObject(0);
        assertEquals("readingService", reading.getString("path"));
        assertEquals("one", reading.getJSONObject("update").getJSONObject("currentFolio").getString("id"));

        // Changing the current folio after the page has initialized pushes an _update to that
        // page.
        viewModel.setCurrentFolio(new Folio(new ModificationKey(), "two", "Two", false, null));
        assertEquals("two", input(html, "_update").getJSONObject(0).getJSONObject("update").getJSONObject("currentFolio").getString("id"));
    }

    @Test
    public void previewStrategiesAreNewButShareTheProvider() {
        PreviewCachingStrategyFactory factory = get(PreviewCachingStrategyFactory.class);
        CoverGridView view = new CoverGridView(_webView.getContext());
        PreviewCachingStrategy first = factory.create(view);
        PreviewCachingStrategy second = factory.create(view);
        // Each create call returns a new strategy bound to the given view, while both strategies
        // hold the same preview provider instance.
        assertNotSame(first, second);
        assertSame(view, first._view);
        assertSame(first._folioPreviewProvider, second._folioPreviewProvider);
    }
}
