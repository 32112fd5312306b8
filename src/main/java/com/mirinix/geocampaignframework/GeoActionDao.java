/*
 * Maps GeoAction entities to the GEO_ACTION table for greenDAO, with nineteen columns whose
 * positions are fixed by the Properties ordinals. bindValues writes entity fields into reusable
 * insert and update statements. The two readEntity methods build or refill entities from cursor
 * rows. attachEntity gives each entity it manages this DAO's session, which GeoAction.getCampaigns
 * needs to query related campaigns. Dates are stored as epoch milliseconds, the Boolean opted_out
 * as 0 or 1, and any null field stays NULL in its column.
 */
package com.mirinix.geocampaignframework;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GEO_ACTION".
 */
public class GeoActionDao extends AbstractDao<GeoAction, Long> {

    public static final String TABLENAME = "GEO_ACTION";

    /**
     * Properties of entity GeoAction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are zero-based column indexes: bindValues binds property n at statement index
         * n+1 and the readers read column offset+n.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Id_extern = new Property(1, String.class, "id_extern", false, "id_extern");
        public final static Property Action_url = new Property(2, String.class, "action_url", false, "action_url");
        public final static Property Action_name = new Property(3, String.class, "action_name", false, "action_name");
        public final static Property Message = new Property(4, String.class, "message", false, "message");
        public final static Property Time_cap = new Property(5, Integer.class, "time_cap", false, "time_cap");
        public final static Property Frequency_cap_family = new Property(6, String.class, "frequency_cap_family", false, "frequency_cap_family");
        public final static Property Suppress_message = new Property(7, Integer.class, "suppress_message", false, "suppress_message");
        /**
         * Holds the text that GeoAction parses as JSON in getDisableTime.
         */
        public final static Property Filter_wdays = new Property(8, String.class, "filter_wdays", false, "filter_wdays");
        public final static Property Start_date = new Property(9, java.util.Date.class, "start_date", false, "start_date");
        public final static Property End_date = new Property(10, java.util.Date.class, "end_date", false, "end_date");
        public final static Property Title = new Property(11, String.class, "title", false, "title");
        public final static Property Description = new Property(12, String.class, "description", false, "description");
        public final static Property Image_url = new Property(13, String.class, "image_url", false, "image_url");
        public final static Property Extra_payload = new Property(14, String.class, "extra_payload", false, "extra_payload");
        public final static Property Linger_duration = new Property(15, Integer.class, "linger_duration", false, "linger_duration");
        /**
         * Declared Boolean, but the column is INTEGER; bindValues and the readers convert between
         * the two.
         */
        public final static Property Opted_out = new Property(16, Boolean.class, "opted_out", false, "opted_out");
        public final static Property Show_count = new Property(17, Integer.class, "show_count", false, "show_count");
        public final static Property Last_shown = new Property(18, java.util.Date.class, "last_shown", false, "last_shown");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attached entities get no session.
     */
    private DaoSession daoSession;

    public GeoActionDao(DaoConfig config) {
        super(config);
    }

    public GeoActionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept here as well, so attachEntity can pass it to each entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is false, SQLite rejects the statement if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here must match the Properties ordinals and the order of GeoAction's
        // full constructor, since every read is by position.
        db.execSQL("CREATE TABLE " + constraint + "'GEO_ACTION' (" + //
                "'_id' INTEGER PRIMARY KEY," + //
                "'id_extern' TEXT," + //
                "'action_url' TEXT," + //
                "'action_name' TEXT," + //
                "'message' TEXT," + //
                "'time_cap' INTEGER," + //
                "'frequency_cap_family' TEXT," + //
                "'suppress_message' INTEGER," + //
                "'filter_wdays' TEXT," + //
                "'start_date' INTEGER," + //
                "'end_date' INTEGER," + //
                "'title' TEXT," + //
                "'description' TEXT," + //
                "'image_url' TEXT," + //
                "'extra_payload' TEXT," + //
                "'linger_duration' INTEGER," + //
                "'opted_out' INTEGER," + //
                "'show_count' INTEGER," + //
                "'last_shown' INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there fails; dropAllTables passes its
        // flag through.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GEO_ACTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GeoAction entity) {
        // Cleared first because a null field below is left unbound; without this it would keep the
        // previous entity's value instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unbound id is inserted as NULL, which makes SQLite choose a new rowid for the INTEGER
        // PRIMARY KEY column.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String id_extern = entity.getId_extern();
        if (id_extern != null) {
            stmt.bindString(2, id_extern);
        }

        String action_url = entity.getAction_url();
        if (action_url != null) {
            stmt.bindString(3, action_url);
        }

        String action_name = entity.getAction_name();
        if (action_name != null) {
            stmt.bindString(4, action_name);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(5, message);
        }

        Integer time_cap = entity.getTime_cap();
        if (time_cap != null) {
            // Integer fields are widened to long for binding and read back with getInt, so values
            // within int range round-trip unchanged.
            stmt.bindLong(6, time_cap);
        }

        String frequency_cap_family = entity.getFrequency_cap_family();
        if (frequency_cap_family != null) {
            stmt.bindString(7, frequency_cap_family);
        }

        Integer suppress_message = entity.getSuppress_message();
        if (suppress_message != null) {
            stmt.bindLong(8, suppress_message);
        }

        String filter_wdays = entity.getFilter_wdays();
        if (filter_wdays != null) {
            stmt.bindString(9, filter_wdays);
        }

        java.util.Date start_date = entity.getStart_date();
        if (start_date != null) {
            // Stored as getTime milliseconds; a Date 2000 ms after the epoch becomes 2000 and
            // reads back as an equal Date.
            stmt.bindLong(10, start_date.getTime());
        }

        java.util.Date end_date = entity.getEnd_date();
        if (end_date != null) {
            // Uses the same millisecond storage as start_date, so the two columns compare directly
            // as integers in SQL.
            stmt.bindLong(11, end_date.getTime());
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(12, title);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(13, description);
        }

        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(14, image_url);
        }

        String extra_payload = entity.getExtra_payload();
        if (extra_payload != null) {
            stmt.bindString(15, extra_payload);
        }

        Integer linger_duration = entity.getLinger_duration();
        if (linger_duration != null) {
            stmt.bindLong(16, linger_duration);
        }

        Boolean opted_out = entity.getOpted_out();
        if (opted_out != null) {
            // true is stored as 1 and false as 0; the readers map any nonzero value back to true.
            stmt.bindLong(17, opted_out ? 1L : 0L);
        }

        Integer show_count = entity.getShow_count();
        if (show_count != null) {
            stmt.bindLong(18, show_count);
        }

        java.util.Date last_shown = entity.getLast_shown();
        if (last_shown != null) {
            // Index 19 is the last column: the Last_shown ordinal 18 plus one.
            stmt.bindLong(19, last_shown.getTime());
        }
    }

    @Override
    protected void attachEntity(GeoAction entity) {
        super.attachEntity(entity);
        // After the superclass hook, the entity receives this DAO's session, which getCampaigns
        // needs to resolve its campaigns.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the cursor; it is zero for a plain
        // table query and larger when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public GeoAction readEntity(Cursor cursor, int offset) {
        // Every column is tested with isNull first, because getInt or getLong on a NULL can return
        // 0 and would turn a missing value into zero.
        GeoAction entity = new GeoAction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id_extern
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // action_url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // action_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // message
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // time_cap
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // frequency_cap_family
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // suppress_message
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // filter_wdays
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // start_date
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // end_date
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // title
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // description
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // image_url
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // extra_payload
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // linger_duration
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // opted_out
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // show_count
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)) // last_shown
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GeoAction entity, int offset) {
        // Refills an existing entity in place, column by column, with the same conversions as the
        // constructing reader.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId_extern(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAction_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAction_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMessage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime_cap(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setFrequency_cap_family(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSuppress_message(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setFilter_wdays(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // A stored 0 is a real date at the epoch and becomes a Date, while NULL stays a null Date.
        entity.setStart_date(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setEnd_date(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setTitle(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDescription(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setImage_url(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setExtra_payload(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLinger_duration(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        // Only 0 or 1 is written for opted_out, so getShort covers it; any other nonzero value
        // would also read as true.
        entity.setOpted_out(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setShow_count(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setLast_shown(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GeoAction entity, long rowId) {
        // The row id from the insert becomes the entity's id, which later updates and the
        // campaigns query then use.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GeoAction entity) {
        // A null entity gives a null key instead of an exception.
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
