/*
 * Maps FamilyFrequencyCap entities to the FAMILY_FREQUENCY_CAP table for greenDAO. It creates and
 * drops the table, binds entity fields to insert and update statements, and reads cursor rows back
 * into entities. Column positions are fixed by the Properties ordinals: bindValues adds one to
 * them, and the readers count them from the cursor offset.
 */
package com.mirinix.geocampaignframework;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FAMILY_FREQUENCY_CAP".
 */
public class FamilyFrequencyCapDao extends AbstractDao<FamilyFrequencyCap, Long> {

    public static final String TABLENAME = "FAMILY_FREQUENCY_CAP";

    /**
     * Properties of entity FamilyFrequencyCap.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match the column order in createTable; ordinal 0 is the primary key,
         * stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Family = new Property(1, String.class, "family", false, "family");
        public final static Property Last_shown = new Property(2, java.util.Date.class, "last_shown", false, "last_shown");
    }

    public FamilyFrequencyCapDao(DaoConfig config) {
        super(config);
    }

    public FamilyFrequencyCapDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // last_shown is stored as an INTEGER of epoch milliseconds, so NULL and a date at the
        // epoch stay distinct.
        db.execSQL("CREATE TABLE " + constraint + "'FAMILY_FREQUENCY_CAP' (" + //
                "'_id' INTEGER PRIMARY KEY," + //
                "'family' TEXT," + //
                "'last_shown' INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAMILY_FREQUENCY_CAP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FamilyFrequencyCap entity) {
        // Statements are reused, and a null field below is left unbound, so without this clear it
        // would keep the previous entity's value instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves the key unbound, so SQLite assigns a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String family = entity.getFamily();
        if (family != null) {
            stmt.bindString(2, family);
        }

        java.util.Date last_shown = entity.getLast_shown();
        if (last_shown != null) {
            // Dates are written as their getTime milliseconds; a Date 1000 ms after the epoch is
            // stored as 1000.
            stmt.bindLong(3, last_shown.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; it is nonzero when other
        // columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public FamilyFrequencyCap readEntity(Cursor cursor, int offset) {
        FamilyFrequencyCap entity = new FamilyFrequencyCap( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // family
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)) // last_shown
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FamilyFrequencyCap entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFamily(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLast_shown(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FamilyFrequencyCap entity, long rowId) {
        // Copies the row id that SQLite assigned back into the entity, so later updates find the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(FamilyFrequencyCap entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
