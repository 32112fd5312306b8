/*
 * A greenDAO session that holds one DAO each for GeoAction, GeoCondition, GeoCampaign, GeoMessage
 * and FamilyFrequencyCap. For each of these five entities, the constructor clones its config from
 * the shared map and sets up its identity scope with the given type. It then builds the DAO on
 * that config and registers it under its entity class. clear() empties all five identity scopes.
 */
package com.mirinix.geocampaignframework;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig geoActionDaoConfig;
    private final DaoConfig geoConditionDaoConfig;
    private final DaoConfig geoCampaignDaoConfig;
    private final DaoConfig geoMessageDaoConfig;
    private final DaoConfig familyFrequencyCapDaoConfig;

    private final GeoActionDao geoActionDao;
    private final GeoConditionDao geoConditionDao;
    private final GeoCampaignDao geoCampaignDao;
    private final GeoMessageDao geoMessageDao;
    private final FamilyFrequencyCapDao familyFrequencyCapDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope instead of changing the shared map
        // entry. The map needs an entry for each DAO class, because a missing one yields null and
        // the clone call throws.
        geoActionDaoConfig = daoConfigMap.get(GeoActionDao.class).clone();
        geoActionDaoConfig.initIdentityScope(type);

        geoConditionDaoConfig = daoConfigMap.get(GeoConditionDao.class).clone();
        geoConditionDaoConfig.initIdentityScope(type);

        geoCampaignDaoConfig = daoConfigMap.get(GeoCampaignDao.class).clone();
        geoCampaignDaoConfig.initIdentityScope(type);

        geoMessageDaoConfig = daoConfigMap.get(GeoMessageDao.class).clone();
        geoMessageDaoConfig.initIdentityScope(type);

        familyFrequencyCapDaoConfig = daoConfigMap.get(FamilyFrequencyCapDao.class).clone();
        familyFrequencyCapDaoConfig.initIdentityScope(type);

        // Each DAO gets its cloned config and this session, which must already have its identity
        // scope initialised above.
        geoActionDao = new GeoActionDao(geoActionDaoConfig, this);
        geoConditionDao = new GeoConditionDao(geoConditionDaoConfig, this);
        geoCampaignDao = new GeoCampaignDao(geoCampaignDaoConfig, this);
        geoMessageDao = new GeoMessageDao(geoMessageDaoConfig, this);
        familyFrequencyCapDao = new FamilyFrequencyCapDao(familyFrequencyCapDaoConfig, this);

        // Registering ties each entity class to its DAO, so the base session's generic entity
        // methods can find the right DAO.
        registerDao(GeoAction.class, geoActionDao);
        registerDao(GeoCondition.class, geoConditionDao);
        registerDao(GeoCampaign.class, geoCampaignDao);
        registerDao(GeoMessage.class, geoMessageDao);
        registerDao(FamilyFrequencyCap.class, familyFrequencyCapDao);
    }
    
    /**
     * Empties only the in-memory identity caches of the five DAOs. Rows in the database are left
     * untouched.
     */
    public void clear() {
        geoActionDaoConfig.getIdentityScope().clear();
        geoConditionDaoConfig.getIdentityScope().clear();
        geoCampaignDaoConfig.getIdentityScope().clear();
        geoMessageDaoConfig.getIdentityScope().clear();
        familyFrequencyCapDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the single DAO instance built in the constructor.
     */
    public GeoActionDao getGeoActionDao() {
        return geoActionDao;
    }

    public GeoConditionDao getGeoConditionDao() {
        return geoConditionDao;
    }

    public GeoCampaignDao getGeoCampaignDao() {
        return geoCampaignDao;
    }

    public GeoMessageDao getGeoMessageDao() {
        return geoMessageDao;
    }

    public FamilyFrequencyCapDao getFamilyFrequencyCapDao() {
        return familyFrequencyCapDao;
    }

}
