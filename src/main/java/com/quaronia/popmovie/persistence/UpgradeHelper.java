/*
 * Brings stored data forward when the app or its database schema changes. upgradeViewer compares
 * the viewer version saved in the UpgradePrefs preferences with the running one. It then schedules
 * one-time file cleanups on the background executor, queues entitlement work for old versions and
 * saves the current version. upgradeDatabase applies numbered schema steps to an SQLite database,
 * each guarded by the old schema version and by whether its table exists. Both methods look for
 * the same asset marker to decide whether stored content should be wiped, and the cleanup
 * runnables record their done flags in the same UpgradePrefs file as the version.
 */
package com.quaronia.popmovie.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaronia.popmovie.MainApplication;
import com.quaronia.popmovie.entitlement.EntitlementService;
import com.quaronia.popmovie.utils.FileUtils;
import com.quaronia.popmovie.utils.SharedPreferencesFactory;
import com.quaronia.popmovie.utils.Version;
import com.quaronia.popmovie.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The injector fills the fields below, so an instance made with new and never injected would reach
 * null fields in every method.
 */
@Singleton
public class UpgradeHelper {
//region Variables
@Inject SharedPreferencesFactory _sharedPreferencesFactory;
@Inject EntitlementService _entitlementService;
@Inject FileUtils _fileUtils;
@Inject BackgroundExecutor _backgroundExecutor;
//endregion Variables

//region Public API

public void upgradeViewer() {

    // Check we have invoked all the update tasks based off the viewer version
    Version newVersion = MainApplication.VIEWER_VERSION;
    // Falls back to 0.0.0 when no version was ever saved, which the fresh-install check below
    // depends on.
    Version oldVersion = getOldVersion();

    // Clean up legacy folio storage if not done yet.
    cleanUpLegacyViewerFoliosIfNeeded();

    // Clean up storage if an upgrade data cleanup has been triggered.
    boolean shouldCleanUpOnUpgrade = false;
    // A missing or unreadable library asset folder throws IOException, which is swallowed and
    // leaves the wipe off.
    try {
        List<String> assets = Arrays.asList(MainApplication.getAppContext().getAssets().list("library"));
        if (assets.contains("cleanDataOnFirstUpgrade")) {
            shouldCleanUpOnUpgrade = true;
        }
    } catch (IOException ignore) {
    }

    if (shouldCleanUpOnUpgrade) {
        // The wipe is one-time even if the marker asset stays in the app, because its runnable
        // sets its own done flag and the check skips it afterwards.
        cleanUpAbrilFoliosIfNeeded();
    }

    // When the saved version equals the running one nothing more happens, so the entitlement tasks
    // below are queued only until the new version is saved.
    if (!oldVersion.equals(newVersion)) {
        // A saved version of 0.0.0 together with a stored entitlement ticket means an install that
        // predates version tracking, so it takes the upgrade path instead of being treated as
        // fresh.
        if (oldVersion.equals(new Version(0, 0, 0)) && !oldPreferencesFound()) {
            // Fresh install: no older version and no stored entitlement data.
            setCurrentVersion();
        }
        else {
            // We have an older version, do the update.

            if (oldVersion.compareTo(new Version(31, 3)) < 0) {
                // Schedule a device reregistration in the background
                _entitlementService.queueReregisterDevice();
            }

            // The two thresholds are checked independently, so an old version below both queues
            // both the reregistration and the authentication.
            if (oldVersion.compareTo(new Version(31, 4)) < 0) {
                // Schedule an authentication request in the background.
                _entitlementService.queueAuthenticate();
            }

            // Saved only after the tasks are queued; apply writes asynchronously, so the new value
            // is visible in memory at once but may reach disk later.
            setCurrentVersion();
        }
    }
}

/**
 * Steps are cumulative and run in ascending order, each depending only on oldVersion and on table
 * presence; newVersion is not read. For example, oldVersion 3 runs the steps for versions 4, 5 and
 * 6 and then the version 7 cleanup check.
 */
public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {

    // Before version 2: rebuild article and otherfoliopart through a temp table with `localStorageId` as
    // primary key, copying all the data over.
    if (oldVersion < 2) {
        // The copy uses SELECT *, so the old table must have exactly these columns in this order.
        // Rows sharing a localStorageId would violate the new primary key and abort the insert.
        // The final rename restores the original table name.
        if (tableExists(db, "article")) {
            db.execSQL(
                "CREATE TABLE `article_temp` " +
                    "(`articleScrollPosition` BLOB " +
                    ", `orientations` VARCHAR " +
                    ", `title` VARCHAR " +
                    ", `description` TEXT " +
                    ", `author` VARCHAR " +
                    ", `kicker` VARCHAR " +
                    ", `hasPhoto` SMALLINT " +
                    ", `hasVideo` SMALLINT " +
                    ", `hasAudio` SMALLINT " +
                    ", `hasSlideshow` SMALLINT " +
                    ", `isAdvertisement` SMALLINT " +
                    ", `hideFromToc` SMALLINT " +
                    ", `portraitPages` INTEGER " +
                    ", `landscapePages` INTEGER " +
                    ", `portraitSmoothScrolling` SMALLINT " +
                    ", `landscapeSmoothScrolling` SMALLINT " +
                    ", `targetDimensions` BLOB " +
                    ", `formatVersion` BLOB " +
                    ", `targetViewerVersion` BLOB " +
                    ", `portraitThumbnail` VARCHAR " +
                    ", `landscapeThumbnail` VARCHAR " +
                    ", `tocThumbnail` VARCHAR " +
                    ", `lastUpdated` VARCHAR " +
                    ", `alwaysDisplayOverlays` SMALLINT " +
                    ", `enableZooming` SMALLINT " +
                    ", `collectionData` TEXT " +
                    ", `index` INTEGER " +
                    ", `id` VARCHAR " +
                    ", `folioId` VARCHAR " +
                    ", `section` VARCHAR " +
                    ", `downloadSize` BIGINT " +
                    ", `uncompressedSize` BIGINT " +
                    ", `md5` VARCHAR " +
                    ", `downloadPriority` VARCHAR " +
                    ", `currentServerVersion` INTEGER " +
                    ", `installedVersion` INTEGER " +
                    ", `isInstalled` SMALLINT " +
                    ", `currentStateChangingOperation` VARCHAR " +
                    ", `tempFile` BLOB " +
                    ", `localStorageId` VARCHAR " +
                    ", `localRoot` BLOB " +
                    ", PRIMARY KEY (`localStorageId`) " +
                    ");");

            db.execSQL("INSERT INTO `article_temp` SELECT * FROM `article`;");
            db.execSQL("DROP TABLE `article`;");
            db.execSQL("ALTER TABLE `article_temp` RENAME TO `article`;");
        }

        // Same rebuild as for article, using this table's shorter column set.
        if (tableExists(db, "otherfoliopart")) {
            db.execSQL(
                "CREATE TABLE `otherfoliopart_temp` " +
                    "(`id` VARCHAR " +
                    ", `folioId` VARCHAR " +
                    ", `section` VARCHAR " +
                    ", `downloadSize` BIGINT " +
                    ", `uncompressedSize` BIGINT " +
                    ", `md5` VARCHAR " +
                    ", `downloadPriority` VARCHAR " +
                    ", `currentServerVersion` INTEGER " +
                    ", `installedVersion` INTEGER " +
                    ", `isInstalled` SMALLINT " +
                    ", `currentStateChangingOperation` VARCHAR " +
                    ", `tempFile` BLOB " +
                    ", `localStorageId` VARCHAR " +
                    ", `localRoot` BLOB " +
                    ", PRIMARY KEY (`localStorageId`) " +
                    ");");

            db.execSQL("INSERT INTO `otherfoliopart_temp` SELECT * FROM `otherfoliopart`;");
            db.execSQL("DROP TABLE `otherfoliopart`;");
            db.execSQL("ALTER TABLE `otherfoliopart_temp` RENAME TO `otherfoliopart`;");
        }

        // Drop the obsolete partdownload table
        db.execSQL("DROP TABLE IF EXISTS `partdownload`;");
    }

    // At version 3, we added the instant-viewable flag and store description to folio.
    // There is no data migration needed.
    if ((oldVersion < 3) && tableExists(db, "folio")) {
        // Existing rows get NULL in both new columns.
        db.execSQL("ALTER TABLE `folio` ADD COLUMN `isInstantViewable` SMALLINT;");
        db.execSQL("ALTER TABLE `folio` ADD COLUMN `storeDescription` TEXT;");
    }

    // At version 4, we:
    // - added the trusted content flag to article,
    // - added the download entitlement type to folio, filled in for installed folios.
    if (oldVersion < 4) {
        if (tableExists(db, "article")) {
            db.execSQL("ALTER TABLE `article` ADD COLUMN `isTrustedContent` SMALLINT;");
        }

        if (tableExists(db, "folio")) {
            db.execSQL("ALTER TABLE `folio` ADD `downloadEntitlementType` VARCHAR;");
            // Example: an installed row with isFree 1 gets 'free', and one with isFree 0 copies
            // its entitlementType. An isFree of NULL matches no branch and leaves NULL. Rows with
            // installedVersion -1 are skipped and keep NULL.
            db.execSQL("UPDATE `folio` " +
                "SET `downloadEntitlementType` = CASE `isFree` " +
                "WHEN 1 THEN 'free' " +
                "WHEN 0 THEN `entitlementType` " +
                "END " +
                "WHERE `installedVersion` > -1;");
        }
    }

    // At version 5, we added a column to folio for storing localized price / currency.  There is no migration
    // necessary.
    if ((oldVersion < 5) && tableExists(db, "folio")) {
        db.execSQL("ALTER TABLE `folio` ADD `priceAmountMicros` VARCHAR;");
        db.execSQL("ALTER TABLE `folio` ADD `priceCurrencyCode` VARCHAR;");
    }

    // At version 6, we:
    // - added shouldPersist to all artifacts,
    // - added volumeId to all artifacts; installed folios are on the internal volume.
    if (oldVersion < 6) {
        if (tableExists(db, "folio")) {
            // Every existing folio is marked to persist; volumeId starts as NULL until the updates
            // below.
            db.execSQL("ALTER TABLE `folio` ADD `shouldPersist` SMALLINT;");
            db.execSQL("UPDATE `folio` SET `shouldPersist` = 1;");
            db.execSQL("ALTER TABLE `folio` ADD `volumeId` VARCHAR;");

            // Folios with installedVersion -1 lose their localRoot and keep a NULL volumeId, while
            // installed ones are placed on the 'internal' volume.
            db.execSQL("UPDATE `folio` SET `localRoot` = NULL WHERE `installedVersion` == -1;");
            db.execSQL("UPDATE `folio` SET `volumeId` = 'internal' WHERE `installedVersion` > -1;");
        }

        if (tableExists(db, "article")) {
            // The other artifact tables also get shouldPersist set to 1, but their volumeId stays
            // NULL, unlike installed folios.
            db.execSQL("ALTER TABLE `article` ADD `shouldPersist` SMALLINT;");
            db.execSQL("UPDATE `article` SET `shouldPersist` = 1;");
            db.execSQL("ALTER TABLE `article` ADD `volumeId` VARCHAR;");
        }

        if (tableExists(db, "section")) {
            db.execSQL("ALTER TABLE `section` ADD `shouldPersist` SMALLINT;");
            db.execSQL("UPDATE `section` SET `shouldPersist` = 1;");
            db.execSQL("ALTER TABLE `section` ADD `volumeId` VARCHAR;");
        }

        if (tableExists(db, "otherfoliopart")) {
            db.execSQL("ALTER TABLE `otherfoliopart` ADD `shouldPersist` SMALLINT;");
            db.execSQL("UPDATE `otherfoliopart` SET `shouldPersist` = 1;");
            db.execSQL("ALTER TABLE `otherfoliopart` ADD `volumeId` VARCHAR;");
        }
    }

    // Before version 7, drop all tables if the app's assets ask for a data cleanup on upgrade.
    boolean shouldCleanUpOnUpgrade = false;
    try {
        // Same asset lookup as in upgradeViewer; an IOException leaves the drop off.
        List<String> assets = Arrays.asList(MainApplication.getAppContext().getAssets().list("library"));
        if (assets.contains("cleanDataOnFirstUpgrade")) {
            shouldCleanUpOnUpgrade = true;
        }
    }
    catch (IOException ignore) {
    }

    // The drops run after all the steps above, so ALTERs just applied to these tables are
    // discarded too. Nothing here recreates the tables, and IF EXISTS keeps absent ones from
    // raising an error.
    if (oldVersion < 7 && shouldCleanUpOnUpgrade) {
        db.execSQL("DROP TABLE IF EXISTS `folio`;");
        db.execSQL("DROP TABLE IF EXISTS `article`;");
        db.execSQL("DROP TABLE IF EXISTS `otherfoliopart`;");
        db.execSQL("DROP TABLE IF EXISTS `section`;");
        db.execSQL("DROP TABLE IF EXISTS `foliodownload`;");
        db.execSQL("DROP TABLE IF EXISTS `sectiondownload`;");
        db.execSQL("DROP TABLE IF EXISTS `folioupdate`;");
        db.execSQL("DROP TABLE IF EXISTS `folioarchive`;");
        db.execSQL("DROP TABLE IF EXISTS `sectionupdate`;");
        db.execSQL("DROP TABLE IF EXISTS `subscription`;");
        db.execSQL("DROP TABLE IF EXISTS `foliopreviewrecord`;");
    }
}
//endregion Public API

//region Implementation

private boolean oldPreferencesFound() {
    // Any non-null entitlementTicket is taken as evidence of an earlier install.
    SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE);

    return prefs.getString("entitlementTicket", null) != null;
}

private Version getOldVersion() {
    SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
    // The default 0.0.0 is what marks a device with no saved version.
    String version = prefs.getString("oldViewerVersion", "0.0.0");
    return Version.fromString(version);
}

private void setCurrentVersion() {
    final SharedPreferences.Editor editor = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE).edit();
    // Stores the running version's string form, which getOldVersion parses back with
    // Version.fromString.
    editor.putString("oldViewerVersion", MainApplication.VIEWER_VERSION.toString());
    editor.apply();
}

private boolean tableExists(SQLiteDatabase db, String table) {
    // Looks the name up in sqlite_master and returns true on any matching row. The cursor is
    // closed on both paths, and a null cursor counts as absent.
    Cursor cursor = db.rawQuery("SELECT `name` FROM `sqlite_master` WHERE `name` = ?;", new String[]{table});
    if (cursor != null) {
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
    }
    return false;
}

protected Runnable _cleanUpLegacyFolios = new Runnable() {
    @Override
    public void run() {
        final SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs",
            Context.MODE_PRIVATE);

        // Only the three named folders are removed, and only when they exist as directories; other
        // content under the external files directory stays.
        File externalDir = MainApplication.getAppContext().getExternalFilesDir(null);
        String[] filesToDelete = new String[]{".library", ".previews", ".temp"};
        for (String s : filesToDelete) {
            File f = _fileUtils.createFile(externalDir, s);
            if (f.exists() && f.isDirectory()) {
                _fileUtils.recursiveDelete(f, null);
            }
        }

        // The done flag is written only after the deletions, so a run cut short is queued again on
        // the next call to cleanUpLegacyViewerFoliosIfNeeded.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("cleanUpLegacyFoliosDone", true);
        editor.apply();
    }
};

protected void cleanUpLegacyViewerFoliosIfNeeded() {
    final SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
    boolean alreadyRan = prefs.getBoolean("cleanUpLegacyFoliosDone", false);

    // This method only queues the task; the flag is set by the runnable when it finishes, not
    // here.
    if (!alreadyRan) {
        _backgroundExecutor.execute(_cleanUpLegacyFolios);
    }
}

protected Runnable _cleanUpAbrilFolios = new Runnable() {
    @Override
    public void run() {
        // Wipe all external files and the cache, then remember that it was done.
        final SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs",
            Context.MODE_PRIVATE);

        File externalDir = MainApplication.getAppContext().getExternalFilesDir(null);
        File cacheDir = MainApplication.getAppContext().getCacheDir();
        // Unlike the legacy cleanup, this deletes the whole external files directory and the whole
        // cache directory rather than selected folders.
        _fileUtils.recursiveDelete(externalDir, null);
        _fileUtils.recursiveDelete(cacheDir, null);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("cleanUpAbrilFoliosDone", true);
        editor.apply();
    }
};

protected void cleanUpAbrilFoliosIfNeeded() {
    final SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
    boolean alreadyRan = prefs.getBoolean("cleanUpAbrilFoliosDone", false);

    if (!alreadyRan) {
        // Queued without waiting, like the legacy cleanup, so the caller continues at once.
        _backgroundExecutor.execute(_cleanUpAbrilFolios);
    }
}

//endregion Implementation
}
