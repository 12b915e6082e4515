/*
 * Writes a version 1 popmovie.db by hand with raw SQL and then opens it through
 * PersistenceManager, so the open meets the old schema. The result is checked twice: in SQL (a
 * primary key on article.localStorageId, new folio columns, the partdownload table gone) and
 * through the Folio, Article and Subscription DAOs. writeVersion1Database has to run before
 * getWritableDatabase, because the file at the app's database path is what that open reads.
 */
package com.quaronia.popmovie.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaronia.popmovie.MainApplication;
import com.quaronia.popmovie.TestSupport;
import com.quaronia.popmovie.model.Article;
import com.quaronia.popmovie.model.Folio;
import com.quaronia.popmovie.model.Subscription;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    /**
     * Columns that the old article table shares with otherfoliopart; they are appended to the
     * article definition so both tables have them.
     */
    private static final String PART_COLUMNS = "`id` VARCHAR, `folioId` VARCHAR, `section` VARCHAR, `downloadSize` BIGINT, "
            + "`uncompressedSize` BIGINT, `md5` VARCHAR, `downloadPriority` VARCHAR, `currentServerVersion` INTEGER, "
            + "`installedVersion` INTEGER, `isInstalled` SMALLINT, `currentStateChangingOperation` VARCHAR, "
            + "`tempFile` BLOB, `localStorageId` VARCHAR, `localRoot` BLOB";

    /**
     * Builds one installed article row with its title equal to its id, BOTH orientations, version
     * 1 and a localStorageId of folioId/id; for example, article("free", "first", 0) stores
     * free/first. The values are joined into the SQL unescaped, so ids must not contain quotes.
     */
    private static String article(String folioId, String id, int index) {
        return "INSERT INTO `article` (`title`, `orientations`, `index`, `id`, `folioId`, `installedVersion`, `isInstalled`, `localStorageId`)"
                + " VALUES ('" + id + "', 'BOTH', " + index + ", '" + id + "', '" + folioId + "', 1, 1, '" + folioId + "/" + id + "')";
    }

    private static void writeVersion1Database() {
        File file = MainApplication.getAppContext().getDatabasePath("popmovie.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The old folio table is keyed on localStorageId rather than id and has isFree and
        // entitlementType, but no volumeId, shouldPersist or downloadEntitlementType.
        db.execSQL("CREATE TABLE `folio` (`localStorageId` VARCHAR PRIMARY KEY, `id` VARCHAR, `title` VARCHAR, `isRightBinding` SMALLINT, "
                + "`isViewable` SMALLINT, `isInstalled` SMALLINT, `installedVersion` INTEGER, `localRoot` VARCHAR, "
                + "`scrollPosition` BLOB, `isFree` SMALLINT, `entitlementType` VARCHAR)");
        // Three folios: free (installed, isFree 1, no entitlement), paid (installed, entitlement
        // subscriber) and remote (not installed, installedVersion -1, entitlement purchase). The
        // expected rows below pair them with free, subscriber and null.
        db.execSQL("INSERT INTO `folio` VALUES ('free', 'free', 'Free', 0, 1, 1, 3, 'file:///free', NULL, 1, NULL), "
                + "('paid', 'paid', 'Paid', 0, 1, 1, 2, 'file:///paid', NULL, 0, 'subscriber'), "
                + "('remote', 'remote', 'Remote', 0, 0, 0, -1, 'file:///remote', NULL, 0, 'purchase')");
        db.execSQL("CREATE TABLE `article` (`articleScrollPosition` BLOB, `orientations` VARCHAR, `title` VARCHAR, `description` TEXT, "
                + "`author` VARCHAR, `kicker` VARCHAR, `hasPhoto` SMALLINT, `hasVideo` SMALLINT, `hasAudio` SMALLINT, "
                + "`hasSlideshow` SMALLINT, `isAdvertisement` SMALLINT, `hideFromToc` SMALLINT, `portraitPages` INTEGER, "
                + "`landscapePages` INTEGER, `portraitSmoothScrolling` SMALLINT, `landscapeSmoothScrolling` SMALLINT, "
                + "`targetDimensions` BLOB, `formatVersion` BLOB, `targetViewerVersion` BLOB, `portraitThumbnail` VARCHAR, "
                + "`landscapeThumbnail` VARCHAR, `tocThumbnail` VARCHAR, `lastUpdated` VARCHAR, `alwaysDisplayOverlays` SMALLINT, "
                + "`enableZooming` SMALLINT, `collectionData` TEXT, `index` INTEGER, " + PART_COLUMNS + ")");
        // The rows are inserted with index 1 before index 0, so finding first at position 0 later
        // proves articles load in index order rather than insertion order.
        db.execSQL(article("free", "second", 1));
        db.execSQL(article("free", "first", 0));
        db.execSQL("CREATE TABLE `otherfoliopart` (" + PART_COLUMNS + ")");
        db.execSQL("CREATE TABLE `partdownload` (`id` VARCHAR)");
        // Setting user_version to 1 makes the next open treat this file as the old schema.
        db.setVersion(1);
        db.close();
    }

    @Test
    public void version1DatabaseIsUpgradedAndReadByTheEntities() throws Exception {
        writeVersion1Database();
        // Opening the writable database is the step that converts the file written above.
        SQLiteDatabase db = TestSupport.get(PersistenceManager.class).getWritableDatabase();

        Cursor columns = db.rawQuery("PRAGMA table_info(`article`)", null);
        boolean keyed = false;
        while (columns.moveToNext()) {
            keyed |= columns.getString(1).equals("localStorageId") && columns.getInt(5) == 1;
        }
        columns.close();
        assertTrue(keyed);

        Cursor folios = db.rawQuery("SELECT `id`, `downloadEntitlementType`, `shouldPersist`, `volumeId`, `localRoot`, "
                + "`isInstantViewable`, `priceCurrencyCode` FROM `folio` ORDER BY `id`", null);
        // Each row is the id, the expected downloadEntitlementType and the expected volumeId. free
        // gets the string free, paid keeps subscriber, and the uninstalled remote folio gets null
        // for both; shouldPersist must be 1 for all three.
        String[][] expected = {{"free", "free", "internal"}, {"paid", "subscriber", "internal"}, {"remote", null, null}};
        for (String[] row : expected) {
            assertTrue(folios.moveToNext());
            assertEquals(row[0], folios.getString(0));
            assertEquals(row[1], folios.getString(1));
            assertEquals(1, folios.getInt(2));
            assertEquals(row[2], folios.getString(3));
            assertEquals(row[2] == null, folios.isNull(4));
        }
        folios.close();
        // The partdownload table must no longer exist after the open.
        Cursor partdownload = db.rawQuery("SELECT `name` FROM `sqlite_master` WHERE `name` = 'partdownload'", null);
        assertFalse(partdownload.moveToNext());
        partdownload.close();

        Folio free = Folio.getDao().queryForId("free");
        assertEquals("Free", free.getTitle());
        assertEquals("internal", free.getVolumeId());
        List<Article> articles = free.getArticles();
        assertEquals(2, articles.size());
        assertEquals("first", articles.get(0).getId());
        // The old schema had no trusted column, so converted articles read as untrusted.
        assertFalse(articles.get(0).isTrustedContent());
        assertNull(Folio.getDao().queryForId("remote").getVolumeId());
        // No subscription rows appear, even though paid carried the subscriber entitlement.
        assertEquals(0, Subscription.getDao().countOf());
    }
}
