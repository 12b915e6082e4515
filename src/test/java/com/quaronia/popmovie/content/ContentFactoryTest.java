/*
 * Tests, under Robolectric, the views ContentFactory builds for raster, PDF and HTML tiles, and
 * the show and hide reports of ContentReadyHandler. setUp writes the assets into a fresh
 * activity's files folder and attaches a FrameLayout to it. Tests attach views to that layout and
 * wait for lifecycle ready states, idling the main looper between polls.
 */
package com.quaronia.popmovie.content;

import static com.quaronia.popmovie.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.quaronia.popmovie.TestSupport;
import com.quaronia.popmovie.content.delegates.ContentLifecycle;
import com.quaronia.popmovie.content.delegates.IContentLifecycle.ReadyState;
import com.quaronia.popmovie.foliomodel.Asset;
import com.quaronia.popmovie.foliomodel.HtmlAsset;
import com.quaronia.popmovie.foliomodel.PdfAsset;
import com.quaronia.popmovie.foliomodel.RasterAsset;
import com.quaronia.popmovie.foliomodel.SupportedOrientations;
import com.quaronia.popmovie.foliomodel.Tile;
import com.quaronia.popmovie.model.Article;
import com.quaronia.popmovie.utils.ModificationKey;
import com.quaronia.popmovie.utils.concurrent.ThreadUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentFactoryTest {

    private File _dir;
    private Activity _activity;
    private FrameLayout _container;
    private ContentFactory _factory;
    /**
     * Set in a field initializer, so each test gets a new Article and the anchor set in one test
     * does not carry into another.
     */
    private final Article _article = new Article(new ModificationKey(), "f", "a", "A", 0, SupportedOrientations.BOTH, false);

    @Before
    public void setUp() throws Exception {
        // setup runs the activity up to resumed, so views added to _container are attached to a
        // window.
        _activity = Robolectric.buildActivity(Activity.class).setup().get();
        _container = new FrameLayout(_activity);
        _activity.setContentView(_container);
        _factory = TestSupport.get(ContentFactory.class);
        // Writes an HTML page with an anchor named part2 and a PDF file next to it. write returns
        // the folder, which becomes _dir.
        _dir = TestSupport.write(_activity.getFilesDir(), "page.html", "<html><body><a name='part2'>Two</a></body></html>",
                "page.pdf", "%PDF-1.1\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                        + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 72 72]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n");
        // Two blank 8 by 8 PNG images, used as the full image and as the thumbnail.
        for (String name : new String[] {"page.png", "thumb.png"}) {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(_dir, name));
        }
    }

    private Uri uri(String name) {
        return Uri.fromFile(new File(_dir, name));
    }

    private static void awaitState(final IContent content, final ReadyState state) throws Exception {
        // The looper is idled on every poll so that work posted to the main thread runs. Without
        // it a state set by posted work is never seen, and await times out after five seconds.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return content.getLifecycleDelegate().getReadyState() == state;
        });
    }

    @Test
    public void rasterTileShowsTheThumbnailUntilTheImageIsLoaded() throws Exception {
        // A raster tile with a thumbnail yields a CrossfadeView whose first child shows the
        // thumbnail and whose second shows the full image.
        CrossfadeView view = (CrossfadeView) _factory.contentForTile(_article, new Tile(new RasterAsset(uri("page.png")), new RasterAsset(uri("thumb.png"))), _activity);
        final List<IContent> ready = new ArrayList<IContent>();
        view.getLifecycleDelegate().addReadyToDisplayHandler(ready::add);
        _container.addView(view);
        AssetView thumbnail = (AssetView) view.getChildAt(0);
        AssetView page = (AssetView) view.getChildAt(1);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertEquals(View.INVISIBLE, page.getVisibility());

        // Once ready, the thumbnail is GONE and the image is visible with a drawable, and the
        // ready handler has received the view itself.
        awaitState(view, ReadyState.READY_TO_DISPLAY);
        assertEquals(View.GONE, thumbnail.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertNotNull(page.getDrawable());
        assertTrue(ready.contains(view));

        // Without a thumbnail the view has only one child and still reaches READY_TO_DISPLAY.
        CrossfadeView alone = (CrossfadeView) _factory.contentForTile(_article, new Tile(new RasterAsset(uri("page.png")), null), _activity);
        assertEquals(1, alone.getChildCount());
        _container.addView(alone);
        awaitState(alone, ReadyState.READY_TO_DISPLAY);
    }

    @Test
    public void pdfTileHasPageAndScaledViewsAndOtherTilesGiveNothing() {
        // A PDF tile gives three children, the last of them an AssetView.
        CrossfadeView view = (CrossfadeView) _factory.contentForTile(_article, new Tile(new PdfAsset(uri("page.pdf")), new RasterAsset(uri("thumb.png"))), _activity);
        assertEquals(3, view.getChildCount());
        assertTrue(view.getChildAt(2) instanceof AssetView);

        // A null tile, and an asset of none of the handled types, both give null instead of a
        // view.
        assertNull(_factory.contentForTile(_article, null, _activity));
        assertNull(_factory.contentForTile(_article, new Tile(new Asset(uri("page.txt")) { }, null), _activity));
    }

    @Test
    public void htmlTileLoadsTheAssetAtTheAnchorOnce() throws Exception {
        // The anchor is set before the view is built, and the factory loads the page with #part2
        // appended.
        _article.setNamedAnchor("part2");
        Tile tile = new Tile(new HtmlAsset(uri("page.html")), new RasterAsset(uri("thumb.png")));
        HtmlAssetView view = (HtmlAssetView) _factory.contentForTile(_article, tile, _activity);
        assertEquals(uri("page.html") + "#part2", shadowOf(view).getLastLoadedUrl());
        // Nothing finishes the load on its own here, so the state stays LOADING until the client's
        // onPageFinished is called directly.
        assertEquals(ReadyState.LOADING, view.getLifecycleDelegate().getReadyState());
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        assertEquals(ReadyState.READY_TO_DISPLAY, view.getLifecycleDelegate().getReadyState());

        // A second view built from the same tile loads the url without the fragment, so the anchor
        // is used only once.
        HtmlAssetView again = (HtmlAssetView) _factory.contentForTile(_article, tile, _activity);
        assertEquals(uri("page.html").toString(), shadowOf(again).getLastLoadedUrl());
    }

    @Test
    public void readyHandlerReportsOnlyRealChangesOnTheUiThread() throws Exception {
        IContent first = _factory.contentForTile(_article, new Tile(new RasterAsset(uri("page.png")), null), _activity);
        final IContent second = _factory.contentForTile(_article, new Tile(new RasterAsset(uri("thumb.png")), null), _activity);
        final List<String> events = new ArrayList<String>();
        final List<Thread> threads = new ArrayList<Thread>();
        // The handler watches both contents against READY_TO_DISPLAY and reports to the listener
        // under the key string key.
        ContentReadyHandler handler = new ContentReadyHandler("key", Arrays.asList(first, second), new ContentReadyHandler.ContentReadyListener() {
            @Override
            public void onShowContent(Object key) {
                events.add("show");
                threads.add(Thread.currentThread());
            }

            @Override
            public void onHideContent(Object key) {
                events.add("hide");
                threads.add(Thread.currentThread());
            }
        }, ReadyState.READY_TO_DISPLAY, new ThreadUtils());
        _container.addView((View) first);
        _container.addView((View) second);
        awaitState(first, ReadyState.READY_TO_DISPLAY);
        awaitState(second, ReadyState.READY_TO_DISPLAY);
        // Only one show arrives, after both contents are ready, instead of one per content.
        assertEquals(Arrays.asList("show"), events);

        _container.removeView((View) first);
        // Detaching a content reports hide at once, on this thread.
        assertEquals(Arrays.asList("show", "hide"), events);
        _container.addView((View) first);
        // Reattaching brings the content back to ready, which adds a third event, a show.
        awaitState(first, ReadyState.READY_TO_DISPLAY);

        Thread other = new Thread(() -> ((ContentLifecycle) second.getLifecycleDelegate()).setReadyState(ReadyState.LOADING));
        other.start();
        other.join();
        // A change made on another thread is not reported on that thread. The count stays at 3
        // until the main looper is idled, and then the hide arrives.
        assertEquals(3, events.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("show", "hide", "show", "hide"), events);
        // Every event, the posted one included, ran on the test's thread, which under Robolectric
        // is the main thread.
        assertEquals(Arrays.asList(Thread.currentThread()), new ArrayList<Thread>(new java.util.HashSet<Thread>(threads)));

        // While the handler is disabled, the second content turning ready again adds no event.
        handler.setEnabled(false);
        ((ContentLifecycle) second.getLifecycleDelegate()).setReadyState(ReadyState.READY_TO_DISPLAY);
        assertEquals(4, events.size());
        handler.setEnabled(true);
        // Enabling reports the current state at once: both contents are ready, so a show is added
        // as the fifth event.
        assertEquals("show", events.get(4));
        // Toggling again with nothing changed adds nothing, so only real changes are reported.
        handler.setEnabled(false);
        handler.setEnabled(true);
        assertEquals(5, events.size());
    }
}
