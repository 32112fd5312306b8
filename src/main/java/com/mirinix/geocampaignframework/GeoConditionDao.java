/*
 * Stores GeoCondition entities in the GEO_CONDITION table, where every column except _id is
 * nullable, so each property is a boxed number, a String or a Date that may be null. bindValues
 * writes only non-null values and leaves the rest NULL. Both readEntity forms check isNull first,
 * so NULL reads back as null. Dates travel as epoch milliseconds in an INTEGER column.
 * attachEntity gives each entity the base class attaches the DAO session, which
 * GeoCondition.getCampaigns needs to query GeoCampaignDao for the linked campaigns.
 */
package com.mirinix.geocampaignframework;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GEO_CONDITION".
 */
public class GeoConditionDao extends AbstractDao<GeoCondition, Long> {

    public static final String TABLENAME = "GEO_CONDITION";

    /**
     * Properties of entity GeoCondition.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal is the column's position in the table and cursor, one less than its bind index;
         * latitude, ordinal 5, binds at index 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Id_extern = new Property(1, String.class, "id_extern", false, "id_extern");
        public final static Property Uuid = new Property(2, String.class, "uuid", false, "uuid");
        public final static Property Major = new Property(3, Integer.class, "major", false, "major");
        public final static Property Minor = new Property(4, Integer.class, "minor", false, "minor");
        public final static Property Latitude = new Property(5, Double.class, "latitude", false, "latitude");
        public final static Property Longitude = new Property(6, Double.class, "longitude", false, "longitude");
        public final static Property Distance = new Property(7, Integer.class, "distance", false, "distance");
        public final static Property Geo_enter_ts = new Property(8, java.util.Date.class, "geo_enter_ts", false, "geo_enter_ts");
    }

    /**
     * Null when made with the one-argument constructor; attached entities then get no session, and
     * their getCampaigns throws DaoException.
     */
    private DaoSession daoSession;

    public GeoConditionDao(DaoConfig config) {
        super(config);
    }

    public GeoConditionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must match the Properties ordinals and the bind and cursor indexes
        // below. Coordinates are REAL, and geo_enter_ts is an INTEGER holding milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "'GEO_CONDITION' (" + //
                "'_id' INTEGER PRIMARY KEY," + //
                "'id_extern' TEXT," + //
                "'uuid' TEXT," + //
                "'major' INTEGER," + //
                "'minor' INTEGER," + //
                "'latitude' REAL," + //
                "'longitude' REAL," + //
                "'distance' INTEGER," + //
                "'geo_enter_ts' INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GEO_CONDITION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GeoCondition entity) {
        // Resets all nine parameters to NULL. Each field below is bound only when non-null, so a
        // skipped field stays NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, so SQLite assigns the rowid on insert.
            stmt.bindLong(1, id);
        }

        String id_extern = entity.getId_extern();
        if (id_extern != null) {
            stmt.bindString(2, id_extern);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(3, uuid);
        }

        Integer major = entity.getMajor();
        if (major != null) {
            // The Integer unboxes and widens to long, so major 5 binds as 5L.
            stmt.bindLong(4, major);
        }

        Integer minor = entity.getMinor();
        if (minor != null) {
            stmt.bindLong(5, minor);
        }

        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(6, latitude);
        }

        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(7, longitude);
        }

        Integer distance = entity.getDistance();
        if (distance != null) {
            stmt.bindLong(8, distance);
        }

        java.util.Date geo_enter_ts = entity.getGeo_enter_ts();
        if (geo_enter_ts != null) {
            // Stored as milliseconds since the epoch, which new Date(ms) restores on read; a Date
            // of 1000 ms is stored as 1000.
            stmt.bindLong(9, geo_enter_ts.getTime());
        }
    }

    @Override
    protected void attachEntity(GeoCondition entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session so that its campaigns relation can be resolved on
        // first access.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public GeoCondition readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so NULL comes back as null rather than as
        // whatever getInt, getDouble or getString yield for a NULL column.
        GeoCondition entity = new GeoCondition( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id_extern
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uuid
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // major
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // minor
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // latitude
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // longitude
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // distance
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)) // geo_enter_ts
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GeoCondition entity, int offset) {
        // Refills an existing entity in place with the same column layout; only the setters run,
        // so the entity's session and cached campaigns list are left as they were.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId_extern(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMajor(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMinor(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setLatitude(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setLongitude(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setDistance(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setGeo_enter_ts(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GeoCondition entity, long rowId) {
        // The rowid equals _id because _id is the INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GeoCondition entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            // A null entity yields a null key.
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
