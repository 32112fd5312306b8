/*
 * Fixes the database schema version and the five entity DAOs, and builds sessions over one open
 * SQLite database. The static methods create or drop every table. The open helper creates the
 * tables on a new database. The constructor registers each DAO class, so newSession can hand the
 * collected configurations to a DaoSession.
 */
package com.mirinix.geocampaignframework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 9): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both SQLiteOpenHelper and the DAO master; raising it makes Android call onUpgrade,
     * which this abstract helper leaves to subclasses.
     */
    public static final int SCHEMA_VERSION = 9;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        GeoActionDao.createTable(db, ifNotExists);
        GeoConditionDao.createTable(db, ifNotExists);
        GeoCampaignDao.createTable(db, ifNotExists);
        GeoMessageDao.createTable(db, ifNotExists);
        FamilyFrequencyCapDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        GeoActionDao.dropTable(db, ifExists);
        GeoConditionDao.dropTable(db, ifExists);
        GeoCampaignDao.dropTable(db, ifExists);
        GeoMessageDao.dropTable(db, ifExists);
        FamilyFrequencyCapDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because Android calls onCreate only when the database is first
            // created.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Every DAO has to be registered here before newSession, because the session builds its
        // DAOs from daoConfigMap.
        registerDaoClass(GeoActionDao.class);
        registerDaoClass(GeoConditionDao.class);
        registerDaoClass(GeoCampaignDao.class);
        registerDaoClass(GeoMessageDao.class);
        registerDaoClass(FamilyFrequencyCapDao.class);
    }

    public DaoSession newSession() {
        // Session identity scope caches entities per session, so loading the same key twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
