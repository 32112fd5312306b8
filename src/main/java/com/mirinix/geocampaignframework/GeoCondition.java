package com.mirinix.geocampaignframework;

import java.util.List;

import de.greenrobot.dao.DaoException;

/**
 * Entity of a downloaded campaign condition: a geofence (location and distance) or a beacon (uuid, major, minor).
 */
public class GeoCondition {

    private Long id;
    private String id_extern;
    private String uuid;
    private Integer major;
    private Integer minor;
    private Double latitude;
    private Double longitude;
    private Integer distance;
    private java.util.Date geo_enter_ts;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GeoConditionDao myDao;

    private List<GeoCampaign> campaigns;

    public GeoCondition() {
    }

    public GeoCondition(Long id) {
        this.id = id;
    }

    public GeoCondition(Long id, String id_extern, String uuid, Integer major, Integer minor, Double latitude, Double longitude, Integer distance, java.util.Date geo_enter_ts) {
        this.id = id;
        this.id_extern = id_extern;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.geo_enter_ts = geo_enter_ts;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGeoConditionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getId_extern() {
        return id_extern;
    }

    public void setId_extern(String id_extern) {
        this.id_extern = id_extern;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Integer getMajor() {
        return major;
    }

    public void setMajor(Integer major) {
        this.major = major;
    }

    public Integer getMinor() {
        return minor;
    }

    public void setMinor(Integer minor) {
        this.minor = minor;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public java.util.Date getGeo_enter_ts() {
        return geo_enter_ts;
    }

    public void setGeo_enter_ts(java.util.Date geo_enter_ts) {
        this.geo_enter_ts = geo_enter_ts;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GeoCampaign> getCampaigns() {
        if (campaigns == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GeoCampaignDao targetDao = daoSession.getGeoCampaignDao();
            List<GeoCampaign> campaignsNew = targetDao._queryGeoCondition_Campaigns(id);
            synchronized (this) {
                if (campaigns == null) {
                    campaigns = campaignsNew;
                }
            }
        }
        return campaigns;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCampaigns() {
        campaigns = null;
    }

}
