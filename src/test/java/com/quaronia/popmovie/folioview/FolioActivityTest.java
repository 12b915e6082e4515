/*
 * Drives FolioActivity under Robolectric, using folio folders written to the app's files
 * directory, and checks which launches show a reading view and which finish at once. An activity
 * is opened either from a folder path ("folio_dir", optionally with "folio_scheme" and
 * "folio_manifest") or from a stored folio ("folioId"). Tile views appear only after queued work
 * runs, so shownTiles idles the main looper inside await until the current article's view becomes
 * visible. The tests cover the table of contents, the saved position across a reopen, the
 * orientation rules, the options menu and HUD, and shutdown on storage removal, a new intent or a
 * broken article.
 */
package com.quaronia.popmovie.folioview;

import static com.quaronia.popmovie.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quaronia.popmovie.MainApplication;
import com.quaronia.popmovie.R;
import com.quaronia.popmovie.TestSupport;
import com.quaronia.popmovie.folioview.toc.TocListView;
import com.quaronia.popmovie.folioview.view.FolioDrawerLayout;
import com.quaronia.popmovie.library.LibraryActivity;
import com.quaronia.popmovie.model.Folio;
import com.quaronia.popmovie.persistence.PersistenceManager;
import com.quaronia.popmovie.utils.ModificationKey;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FolioActivityTest {

    /**
     * A folio folder whose article i, with the orientations given, holds i + 1 image tiles.
     */
    private static File folio(String id, String binding, String... orientations) throws Exception {
        // The folder is named after the id, so tests that use different ids never share files; for
        // example, folio("left", "left", "both", "portrait") lists a0 and a1 in Folio.xml, with
        // one tile in a0 and two in a1.
        File dir = new File(MainApplication.getAppContext().getFilesDir(), id);
        StringBuilder xml = new StringBuilder("<folio id='" + id + "' bindingDirection='" + binding + "'>");
        for (int i = 0; i < orientations.length; i++) {
            xml.append("<article id='a").append(i).append("' orientations='").append(orientations[i]).append("'/>");
            StringBuilder tiles = new StringBuilder("<article>");
            // Because the loop runs while tile <= i, article i gets exactly i + 1 tiles, which
            // lets a test tell which article is on show by counting children.
            for (int tile = 0; tile <= i; tile++) {
                tiles.append("<tile content='page.png'/>");
            }
            TestSupport.write(dir, "a" + i + "/Article.xml", tiles.append("</article>").toString());
            // An 8 by 8 RGB PNG is a decodable image, and every tile of the article points at this
            // same file.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "a" + i + "/page.png"));
        }
        // Callers treat the returned File as the folio folder, taking its path for folio_dir and
        // resolving Folio.xml inside it.
        return TestSupport.write(dir, "Folio.xml", xml.append("</folio>").toString());
    }

    private static ActivityController<FolioActivity> open(String key, Object value) {
        Intent intent = new Intent(MainApplication.getAppContext(), FolioActivity.class);
        // A null value leaves the intent with no extra at all, which is how the launch with no
        // folio source is built.
        if (value != null) {
            // Every value is passed as a string, so a File path and a folio id reach the activity
            // the same way.
            intent.putExtra(key, value.toString());
        }
        return Robolectric.buildActivity(FolioActivity.class, intent);
    }

    private static ViewGroup scrollView(FolioActivity activity) {
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A null result means the content is not a FolioDrawerLayout, so no reading view was
        // built; otherwise, the drawer's first child is the scrolling container of article views.
        return content instanceof FolioDrawerLayout ? (ViewGroup) ((ViewGroup) content).getChildAt(0) : null;
    }

    /**
     * Waits for the article on show to show its tiles, and gives their number.
     */
    private static int shownTiles(FolioActivity activity) throws Exception {
        final ViewGroup scroll = scrollView(activity);
        // Each poll first idles the main looper so queued work gets to run; without it, the
        // visibility could never change during the wait.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return scroll.getChildAt(0).getVisibility() == View.VISIBLE;
        });
        // Child 0 of the scroll view is the article being checked, and its child count is that
        // article's tile count, which under folio's layout is the article's index plus one.
        return ((ViewGroup) scroll.getChildAt(0)).getChildCount();
    }

    /**
     * Robolectric keeps its own current focus: it is set to the one given.
     */
    private static void tap(FolioActivity activity, View focus) {
        shadowOf(activity).setCurrentFocus(focus);
        long now = SystemClock.uptimeMillis();
        // A down and an up event at the same point, 10 ms apart, make a short tap rather than a
        // drag.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        // Advancing the looper clock by 500 ms lets any delayed work the tap posted run before the
        // caller checks the action bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void opensAFolioFolderWithItsContentsAndToc() throws Exception {
        // Article a0 is shown first with its one tile, and the table of contents lists both
        // articles.
        FolioActivity activity = open("folio_dir", folio("left", "left", "both", "portrait").getPath()).setup().get();
        assertEquals(1, shownTiles(activity));
        assertEquals(2, ((TocListView) activity.findViewById(R.id.toc_list)).getAdapter().getCount());

        File right = folio("right", "right", "both", "both");
        // After the rename there is no Folio.xml, so the second launch works only because
        // folio_manifest names Other.xml.
        new File(right, "Folio.xml").renameTo(new File(right, "Other.xml"));
        Intent intent = new Intent(MainApplication.getAppContext(), FolioActivity.class).putExtra("folio_dir", right.getPath())
                .putExtra("folio_scheme", "file").putExtra("folio_manifest", "Other.xml");
        // Expecting two tiles means the scroll view's first child holds a1, not a0, for this
        // right-bound folio.
        assertEquals(2, shownTiles(Robolectric.buildActivity(FolioActivity.class, intent).setup().get()));
    }

    @Test
    public void finishesWithoutAViewableFolio() throws Exception {
        // The folio is stored with a null URI and as not viewable, which covers a known id that
        // still can't be shown.
        Folio folio = new Folio(new ModificationKey(), "remote", "Remote", false, null);
        folio.persist();
        // The four launches are: no extra, a folder that doesn't exist, an id missing from the
        // database, and the unviewable folio. Only create() is run, because each launch must
        // already be finishing after onCreate.
        for (ActivityController<FolioActivity> controller : new ActivityController[] {open(null, null),
                open("folio_dir", new File(MainApplication.getAppContext().getFilesDir(), "none").getPath()),
                open("folioId", "unknown"), open("folioId", "remote")}) {
            assertTrue(controller.create().get().isFinishing());
        }
    }

    @Test
    public void reopensFromTheLibraryAtTheArticleLeftWhenPaused() throws Exception {
        ActivityController<FolioActivity> controller = open("folio_dir", folio("kept", "left", "both", "both").getPath()).setup();
        ((TocListView) controller.get().findViewById(R.id.toc_list)).performItemClick(null, 1, 1);
        // Pausing stores the folio with its scroll position; the stored focus index is awaited
        // because it may be written after pause returns.
        controller.pause();
        await(() -> Folio.getDao().queryForId("kept") != null && Folio.getDao().queryForId("kept").getScrollPosition().getFocusIndex() == 1);
        controller.stop().destroy();

        // Reopening by id instead of by folder must restore the focus on a1, which shows two
        // tiles.
        assertEquals(2, shownTiles(open("folioId", "kept").setup().get()));
    }

    @Test
    public void folioWithoutACommonOrientationOrNeedingRotationBuildsNoView() throws Exception {
        // An article allowing only portrait and one allowing only landscape have no orientation in
        // common, so the activity finishes and, once the looper runs, shows the multi-orientation
        // error toast.
        assertTrue(open("folio_dir", folio("none", "left", "portrait", "landscape").getPath()).create().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainApplication.getAppContext().getString(R.string.folio_view_multi_orientation_error_message), ShadowToast.getTextOfLatestToast());

        FolioActivity activity = open("folio_dir", folio("wide", "left", "landscape").getPath()).create().get();
        // A landscape-only folio requests sensor landscape, and after create() alone no drawer
        // layout has been set as content.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertNull(scrollView(activity));
    }

    @Test
    public void menuOpensTheTocNavigatesBackAndHome() throws Exception {
        FolioActivity activity = open("folio_dir", folio("menu", "left", "both", "both").getPath()).setup().get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The inflated menu has no about item, yet selecting an item with that id further down
        // still opens the about dialog.
        assertNull(menu.findItem(R.id.action_about));
        assertFalse(menu.findItem(R.id.action_back).isVisible());

        FolioDrawerLayout drawer = (FolioDrawerLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_table_of_contents));
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // The menu key closes the drawer while it is open.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        activity.onOptionsItemSelected(menu.findItem(R.id.action_table_of_contents));
        ((TocListView) activity.findViewById(R.id.toc_list)).performItemClick(null, 1, 1);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(2, shownTiles(activity));
        assertTrue(menu.findItem(R.id.action_back).isVisible());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_back));
        assertEquals(1, shownTiles(activity));
        assertFalse(menu.findItem(R.id.action_back).isVisible());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The about message names the folio id and the article id in the form folio/article.
        assertTrue(about, about.contains("Folio ID: menu") && about.contains("Article ID: menu/a0"));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(LibraryActivity.class.getName(), shadowOf(MainApplication.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOnTheReadingViewTogglesTheHud() throws Exception {
        FolioActivity activity = open("folio_dir", folio("tap", "left", "both").getPath()).setup().get();
        shownTiles(activity);
        // The HUD starts hidden once the article is showing.
        assertFalse(activity.getActionBar().isShowing());
        View focus = activity.getWindow().getDecorView().findFocus();
        assertNotNull(focus);
        // A tap while the reading view holds focus shows the action bar, and a tap with no focus
        // hides it again.
        tap(activity, focus);
        assertTrue(activity.getActionBar().isShowing());
        tap(activity, null);
        assertFalse(activity.getActionBar().isShowing());
    }

    @Test
    public void storageRemovalNewIntentAndBadArticleEndTheScreen() throws Exception {
        FolioActivity reading = open("folio_dir", folio("external", "left", "both").getPath()).setup().get();
        // Pausing stores the folio, so its row can be edited directly in the database next.
        reading.onPause();
        await(() -> Folio.getDao().queryForId("external") != null);
        // The stored folio is marked viewable and placed on the volume named external, so the
        // activity reopened by id depends on storage that the media-removed broadcast then takes
        // away.
        TestSupport.get(PersistenceManager.class).getWritableDatabase().execSQL("UPDATE `folio` SET `volumeId` = 'external', `isViewable` = 1");
        ActivityController<FolioActivity> controller = open("folioId", "external").setup();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainApplication.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());

        controller = open("folio_dir", folio("first", "left", "both").getPath()).setup();
        FolioActivity first = controller.get();
        // The new folio_dir must end up in the first activity's intent, and the controller must
        // then hold a different activity instance.
        controller.newIntent(new Intent().putExtra("folio_dir", folio("second", "left", "both").getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.getIntent().getStringExtra("folio_dir").endsWith("second"));
        assertNotSame(first, controller.get());

        File bad = folio("bad", "left", "both");
        // Overwriting a0's Article.xml with truncated XML makes loading fail after setup, and the
        // activity must then finish and show a toast.
        TestSupport.write(bad, "a0/Article.xml", "<article><tile");
        final FolioActivity broken = open("folio_dir", bad.getPath()).setup().get();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return broken.isFinishing();
        });
        assertNotNull(ShadowToast.getLatestToast());
    }
}
