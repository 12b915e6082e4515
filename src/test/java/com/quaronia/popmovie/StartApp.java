/*
 * Runs the app end to end under Robolectric against a StandInServer on a fixed port and prints
 * what its screens show. It opens LibraryActivity, waits for the LibraryModel to go idle and feeds
 * the page's bridge two messages. It then opens FolioActivity on a folio directory, selects each
 * contents entry in turn and prints the views each article builds.
 */
package com.quaronia.popmovie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.quaronia.popmovie.folioview.FolioActivity;
import com.quaronia.popmovie.folioview.model.FolioViewModel;
import com.quaronia.popmovie.jsapi.JsApiMediator;
import com.quaronia.popmovie.library.LibraryActivity;
import com.quaronia.popmovie.library.model.LibraryModel;
import com.quaronia.popmovie.model.Folio;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Starts the stand-in servers and the app in Robolectric, opens its screens and prints what they
 * show: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is stopped in the finally block, so a failing step still frees port 8765 for
        // the next run.
        StandInServer server = StandInServer.start("8765", "stubs/accounts.properties", "stubs/folios");
        try {
            System.out.println("popmovie " + MainApplication.VIEWER_VERSION + " started, stand-ins on http://localhost:8765");
            Activity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
            // Takes the first child of the content view as the library WebView; the cast fails if
            // the layout puts anything else first.
            WebView page = (WebView) ((ViewGroup) library.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("Library screen shows " + shadowOf(page).getLastLoadedUrl());
            LibraryModel model = TestSupport.get(LibraryModel.class);
            // Waits, through TestSupport.await and for at most five seconds, until the model has
            // no state-changing operation in progress.
            TestSupport.await(() -> model.getCurrentStateChangingOperation() == null);
            // Runs the work queued on the main looper, then hands the bridge object's out method a
            // JSON array of two events, calling it directly instead of through page JavaScript.
            shadowOf(Looper.getMainLooper()).idle();
            ((JsApiMediator) shadowOf(page).getJavascriptInterface(LibraryActivity.BRIDGE_NAME)).out(
                    "[{'event':{'type':'BridgeInitialized','bridgeLocation':'window.bridge'}},"
                    + "{'event':{'type':'LibraryAPIReady','version':'1.0.1','id':'library'}}]");
            // Printed after the messages, so a url loaded in response to them is the one that
            // appears.
            System.out.println("The page is sent " + shadowOf(page).getLastLoadedUrl());

            // The relative folio path is resolved against the working directory, so the run must
            // start where the stubs folder lies.
            Intent intent = new Intent(library, FolioActivity.class).putExtra("folio_dir", new File("stubs/folios/sample").getAbsolutePath());
            FolioActivity reading = Robolectric.buildActivity(FolioActivity.class, intent).setup().get();
            Folio folio = TestSupport.get(FolioViewModel.class).getCurrentFolio();
            ListView toc = (ListView) reading.findViewById(R.id.toc_list);
            ViewGroup scroll = (ViewGroup) ((ViewGroup) ((ViewGroup) reading.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            System.out.println("Reading screen shows \"" + folio.getTitle() + "\", " + toc.getAdapter().getCount() + " articles in its contents");
            for (int i = 0; i < folio.getArticles().size(); i++) {
                // Selects entry i of the contents list; no view is passed because the click is
                // simulated.
                toc.performItemClick(null, i, i);
                // Read after each click, the container's first child is taken as the article just
                // selected.
                final ViewGroup article = (ViewGroup) scroll.getChildAt(0);
                StringBuilder tiles = new StringBuilder();
                for (int tile = 0; tile < article.getChildCount(); tile++) {
                    View view = article.getChildAt(tile);
                    tiles.append(' ').append(view.getClass().getSimpleName());
                    if (view instanceof WebView) {
                        // Robolectric loads no page: the host's end of loading is played here.
                        String url = shadowOf((WebView) view).getLastLoadedUrl();
                        shadowOf((WebView) view).getWebViewClient().onPageFinished((WebView) view, url);
                        tiles.append(" of ").append(url);
                    }
                }
                // Idles the main looper on each poll until the article becomes visible, and fails
                // after five seconds.
                TestSupport.await(() -> {
                    shadowOf(Looper.getMainLooper()).idle();
                    return article.getVisibility() == View.VISIBLE;
                });
                System.out.println("  article " + (i + 1) + ", \"" + folio.getArticles().get(i).getTitle() + "\", shows:" + tiles);
            }
        } finally {
            server.stop();
        }
    }
}
