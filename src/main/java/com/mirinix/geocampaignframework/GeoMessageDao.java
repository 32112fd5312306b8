/*
 * Stores GeoMessage entities in the GEO_MESSAGE table through greenDAO's AbstractDao, with one
 * column per field and every column except _id nullable. bindValues writes each non-null field
 * into the reused insert or update statement. Both readEntity forms turn a row back into field
 * values, using isNull checks so NULL reads back as null. Booleans are kept as INTEGER 1 or 0 and
 * dates as epoch milliseconds. Unlike the other DAOs, it keeps no session and does not override
 * attachEntity, so loaded messages get no DAO from it; GeoMessage has its own setMessageDao for
 * that.
 */
package com.mirinix.geocampaignframework;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GEO_MESSAGE".
 */
public class GeoMessageDao extends AbstractDao<GeoMessage, Long> {

    public static final String TABLENAME = "GEO_MESSAGE";

    /**
     * Properties of entity GeoMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals give each column's table and cursor position; bind indexes are one higher, so
         * is_read, ordinal 7, binds at index 8.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "title");
        public final static Property Description = new Property(2, String.class, "description", false, "description");
        public final static Property Message = new Property(3, String.class, "message", false, "message");
        public final static Property Action_url = new Property(4, String.class, "action_url", false, "action_url");
        public final static Property Image_url = new Property(5, String.class, "image_url", false, "image_url");
        public final static Property Extra_payload = new Property(6, String.class, "extra_payload", false, "extra_payload");
        public final static Property Is_read = new Property(7, Boolean.class, "is_read", false, "is_read");
        public final static Property Created_at = new Property(8, java.util.Date.class, "created_at", false, "created_at");
        public final static Property Updated_at = new Property(9, java.util.Date.class, "updated_at", false, "updated_at");
    }

    public GeoMessageDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes only to the base class; this DAO keeps no reference to it.
     */
    public GeoMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order must stay in step with Properties and with the indexes used in bindValues
        // and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "'GEO_MESSAGE' (" + //
                "'_id' INTEGER PRIMARY KEY," + //
                "'title' TEXT," + //
                "'description' TEXT," + //
                "'message' TEXT," + //
                "'action_url' TEXT," + //
                "'image_url' TEXT," + //
                "'extra_payload' TEXT," + //
                "'is_read' INTEGER," + //
                "'created_at' INTEGER," + //
                "'updated_at' INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GEO_MESSAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GeoMessage entity) {
        // Resets all ten parameters to NULL. Fields below are bound only when non-null, so a null
        // field stays NULL rather than keeping the previous message's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, and SQLite assigns the next rowid on insert.
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }

        String action_url = entity.getAction_url();
        if (action_url != null) {
            stmt.bindString(5, action_url);
        }

        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(6, image_url);
        }

        String extra_payload = entity.getExtra_payload();
        if (extra_payload != null) {
            stmt.bindString(7, extra_payload);
        }

        Boolean is_read = entity.getIs_read();
        if (is_read != null) {
            // true is stored as 1 and false as 0; a null flag is not bound and stays NULL.
            stmt.bindLong(8, is_read ? 1L : 0L);
        }

        java.util.Date created_at = entity.getCreated_at();
        if (created_at != null) {
            // Stored as milliseconds since the epoch; a Date of 1500 ms is stored as 1500 and read
            // back with new Date(1500).
            stmt.bindLong(9, created_at.getTime());
        }

        java.util.Date updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindLong(10, updated_at.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, nonzero when it follows other
        // columns in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public GeoMessage readEntity(Cursor cursor, int offset) {
        // Arguments follow the GeoMessage constructor order. Any non-zero is_read value reads back
        // as true, so 1 gives true, 0 gives false and NULL gives null.
        GeoMessage entity = new GeoMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // message
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // action_url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // image_url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // extra_payload
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // is_read
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // created_at
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)) // updated_at
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GeoMessage entity, int offset) {
        // Overwrites every field of an existing entity from the row, including setting null for
        // NULL columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMessage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAction_url(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImage_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExtra_payload(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIs_read(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setCreated_at(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setUpdated_at(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GeoMessage entity, long rowId) {
        // The rowid equals _id because _id is the INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GeoMessage entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            // A null entity yields a null key rather than an exception.
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
