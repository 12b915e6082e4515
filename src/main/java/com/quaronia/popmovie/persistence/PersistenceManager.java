/*
 * Opens the ORMLite-backed SQLite database for the model classes and creates their tables. On a
 * fresh install every entity table is created. On a version change the helper's steps run first,
 * then any missing table is created again, so tables that were not dropped keep their rows.
 */
package com.quaronia.popmovie.persistence;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quaronia.popmovie.MainApplication;
import com.quaronia.popmovie.model.Article;
import com.quaronia.popmovie.model.Folio;
import com.quaronia.popmovie.model.Subscription;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's database. An upgrade runs UpgradeHelper's steps, then creates any table they dropped.
 */
@Singleton
public class PersistenceManager extends OrmLiteSqliteOpenHelper {

    /**
     * Every persisted model class must be listed here, or its table is never created.
     */
    private static final Class<?>[] ENTITIES = {Folio.class, Article.class, Subscription.class};

    private final UpgradeHelper _upgradeHelper;

    @Inject
    public PersistenceManager(UpgradeHelper upgradeHelper) {
        // Schema version 7; raising it makes the open helper call onUpgrade with the old and new
        // numbers.
        super(MainApplication.getAppContext(), "popmovie.db", null, 7);
        _upgradeHelper = upgradeHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        _upgradeHelper.upgradeDatabase(db, oldVersion, newVersion);
        createTables(connectionSource);
    }

    private static void createTables(ConnectionSource connectionSource) {
        try {
            for (Class<?> entity : ENTITIES) {
                // IfNotExists leaves existing tables and their rows as they are.
                TableUtils.createTableIfNotExists(connectionSource, entity);
            }
        } catch (SQLException e) {
            // Rethrown as Android's unchecked SQLException, since these callbacks cannot throw the
            // checked one.
            throw new android.database.SQLException("Cannot create the tables", e);
        }
    }
}
