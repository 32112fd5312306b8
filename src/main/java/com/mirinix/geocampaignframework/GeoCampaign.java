/*
 * Entity that pairs one geo condition with one geo action through their row ids, in greenDAO
 * style. The two ids are the stored data. getAction and getCondition load the linked objects
 * lazily through the attached DaoSession and cache each one with the id it was loaded for, so
 * changing an id forces a reload on the next access. __setDaoSession must run before the getters,
 * delete, update or refresh are used, otherwise they throw DaoException.
 */
package com.mirinix.geocampaignframework;

import de.greenrobot.dao.DaoException;

public class GeoCampaign {

    private Long id;
    private long geo_condition_id;
    private long geo_action_id;
    /** Not-null value. */
    private GeoAction action;
    /**
     * Id the cached action was loaded for; null means not loaded yet, and a value differing from
     * geo_action_id marks the cache stale.
     */
    private Long action__resolvedKey;

    /** Not-null value. */
    private GeoCondition condition;
    private Long condition__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GeoCampaignDao myDao;

    public GeoCampaign() {
    }

    public GeoCampaign(Long id) {
        this.id = id;
    }

    public GeoCampaign(Long id, long geo_condition_id, long geo_action_id) {
        this.id = id;
        this.geo_condition_id = geo_condition_id;
        this.geo_action_id = geo_action_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, so delete, update and refresh throw until a session is
        // attached again.
        myDao = daoSession != null ? daoSession.getGeoCampaignDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getGeo_condition_id() {
        return geo_condition_id;
    }

    public void setGeo_condition_id(long geo_condition_id) {
        this.geo_condition_id = geo_condition_id;
    }

    public long getGeo_action_id() {
        return geo_action_id;
    }

    public void setGeo_action_id(long geo_action_id) {
        this.geo_action_id = geo_action_id;
    }

    /** To-one relationship, resolved on first access. */
    public GeoAction getAction() {
        long __key = this.geo_action_id;
        // Reloads when nothing was loaded yet or the id changed since; e.g. cached for key 5, then
        // setGeo_action_id(7) makes 7 differ from 5 and triggers a load.
        if (action__resolvedKey == null || !action__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GeoActionDao targetDao = daoSession.getGeoActionDao();
            GeoAction actionNew = targetDao.load(__key);
            // The query runs outside the lock; inside it the cached object and its key are written
            // as a pair.
            synchronized (this) {
                action = actionNew;
            	action__resolvedKey = __key;
            }
        }
        return action;
    }

    public void setAction(GeoAction action) {
        if (action == null) {
            // Null is rejected because geo_action_id is a primitive long that must always name an
            // action.
            throw new DaoException("To-one property 'geo_action_id' has not-null constraint; cannot set to-one to null");
        }    
        synchronized (this) {
            this.action = action;
            geo_action_id = action.getId();
            // Aligning the key with the new id lets the next getAction return this object without
            // a database load.
            action__resolvedKey = geo_action_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public GeoCondition getCondition() {
        long __key = this.geo_condition_id;
        if (condition__resolvedKey == null || !condition__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GeoConditionDao targetDao = daoSession.getGeoConditionDao();
            GeoCondition conditionNew = targetDao.load(__key);
            synchronized (this) {
                condition = conditionNew;
            	condition__resolvedKey = __key;
            }
        }
        return condition;
    }

    public void setCondition(GeoCondition condition) {
        if (condition == null) {
            // Same not-null rule as setAction, applied to the condition side.
            throw new DaoException("To-one property 'geo_condition_id' has not-null constraint; cannot set to-one to null");
        }    
        synchronized (this) {
            this.condition = condition;
            geo_condition_id = condition.getId();
            condition__resolvedKey = geo_condition_id;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
