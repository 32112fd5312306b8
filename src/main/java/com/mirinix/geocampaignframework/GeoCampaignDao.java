/*
 * Maps GeoCampaign rows to and from the GEO_CAMPAIGN SQLite table through greenDAO's AbstractDao.
 * Each row links one condition id to one action id. The base class calls bindValues to fill insert
 * and update statements, readKey and readEntity to turn cursor rows back into entities, and
 * updateKeyAfterInsert to copy the new rowid into the entity. Column positions agree across the
 * Properties ordinals, the cursor offsets and the 1-based bind indexes. Two cached queries, built
 * on first use, list the campaigns linked to a given action or condition;
 * GeoCondition.getCampaigns uses the condition one.
 */
package com.mirinix.geocampaignframework;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "GEO_CAMPAIGN".
 */
public class GeoCampaignDao extends AbstractDao<GeoCampaign, Long> {

    public static final String TABLENAME = "GEO_CAMPAIGN";

    /**
     * Properties of entity GeoCampaign.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Geo_condition_id = new Property(1, long.class, "geo_condition_id", false, "geo_condition_id");
        public final static Property Geo_action_id = new Property(2, long.class, "geo_action_id", false, "geo_action_id");
    }

    /**
     * Null when built with the one-argument constructor; attachEntity then hands null to each
     * entity.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and then reused; creation is guarded by synchronizing on this DAO.
     */
    private Query<GeoCampaign> geoAction_CampaignsQuery;
    private Query<GeoCampaign> geoCondition_CampaignsQuery;

    public GeoCampaignDao(DaoConfig config) {
        super(config);
    }

    public GeoCampaignDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // '_id' is INTEGER PRIMARY KEY, so SQLite treats it as the rowid and assigns one when an
        // insert leaves it NULL. The two link columns are NOT NULL, matching the primitive long
        // properties.
        db.execSQL("CREATE TABLE " + constraint + "'GEO_CAMPAIGN' (" + //
                "'_id' INTEGER PRIMARY KEY," + //
                "'geo_condition_id' INTEGER NOT NULL," + //
                "'geo_action_id' INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GEO_CAMPAIGN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GeoCampaign entity) {
        // The statement is reused, so this resets every parameter to NULL. Without it, a null id
        // would insert the previous entity's id instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are ordinal plus one, since SQLite parameters start at 1: id binds at
            // 1, geo_condition_id at 2 and geo_action_id at 3.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getGeo_condition_id());
        stmt.bindLong(3, entity.getGeo_action_id());
    }

    @Override
    protected void attachEntity(GeoCampaign entity) {
        super.attachEntity(entity);
        // Passes this DAO's session to each entity the base class attaches, so the entity can
        // resolve its relations later.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column. It is nonzero when these
        // columns follow others in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public GeoCampaign readEntity(Cursor cursor, int offset) {
        // The link columns are read without a null check because the table declares them NOT NULL.
        // With offset 4, id comes from column 4 and geo_action_id from column 6.
        GeoCampaign entity = new GeoCampaign( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // geo_condition_id
            cursor.getLong(offset + 2) // geo_action_id
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GeoCampaign entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGeo_condition_id(cursor.getLong(offset + 1));
        entity.setGeo_action_id(cursor.getLong(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GeoCampaign entity, long rowId) {
        // Called after an insert with the rowid SQLite assigned, which is the _id here.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GeoCampaign entity) {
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

    /** Internal query to resolve the "campaigns" to-many relationship of GeoAction. */
    public List<GeoCampaign> _queryGeoAction_Campaigns(long geo_action_id) {
        synchronized (this) {
            if (geoAction_CampaignsQuery == null) {
                QueryBuilder<GeoCampaign> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the built query; the real id is set on
                // each call.
                queryBuilder.where(Properties.Geo_action_id.eq(null));
                geoAction_CampaignsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread. Setting parameter 0
        // therefore does not disturb a caller on another thread that shares the cached query.
        Query<GeoCampaign> query = geoAction_CampaignsQuery.forCurrentThread();
        query.setParameter(0, geo_action_id);
        // Runs at once and returns all matching rows; an id with no campaigns gives an empty list.
        return query.list();
    }

    /** Internal query to resolve the "campaigns" to-many relationship of GeoCondition. */
    public List<GeoCampaign> _queryGeoCondition_Campaigns(long geo_condition_id) {
        synchronized (this) {
            if (geoCondition_CampaignsQuery == null) {
                QueryBuilder<GeoCampaign> queryBuilder = queryBuilder();
                // Same pattern as the action query, filtered on geo_condition_id;
                // GeoCondition.getCampaigns calls this with its own id.
                queryBuilder.where(Properties.Geo_condition_id.eq(null));
                geoCondition_CampaignsQuery = queryBuilder.build();
            }
        }
        Query<GeoCampaign> query = geoCondition_CampaignsQuery.forCurrentThread();
        query.setParameter(0, geo_condition_id);
        return query.list();
    }

}
