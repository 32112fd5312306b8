/*
 * Holds one downloaded campaign action row: its display texts, caps, date window and show
 * counters, plus a lazily loaded list of linked campaigns. The DAO gives the entity a DaoSession
 * when it attaches it. getCampaigns uses that session on first access to query GeoCampaign rows by
 * this action's id. The JSON helpers turn the stored extra payload and weekday filter text into
 * JSONObject values, returning null instead of throwing on empty or malformed text.
 */
package com.mirinix.geocampaignframework;

import java.util.List;

import de.greenrobot.dao.DaoException;

/**
 * Entity of a downloaded campaign action: what is shown and the caps and filters that limit it.
 */
public class GeoAction {

    /**
     * Local primary key; null until inserted, then set by the DAO from the row id.
     */
    private Long id;
    /**
     * A text identifier kept apart from the local row id.
     */
    private String id_extern;
    private String action_url;
    private String action_name;
    private String message;
    private Integer time_cap;
    private String frequency_cap_family;
    private Integer suppress_message;
    private String filter_wdays;
    private java.util.Date start_date;
    private java.util.Date end_date;
    private String title;
    private String description;
    private String image_url;
    private String extra_payload;
    private Integer linger_duration;
    /**
     * A nullable Boolean; the DAO stores it as 1 or 0 and keeps null as NULL.
     */
    private Boolean opted_out;
    private Integer show_count;
    private java.util.Date last_shown;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GeoActionDao myDao;

    /**
     * Null until getCampaigns first loads it, and again after resetCampaigns.
     */
    private List<GeoCampaign> campaigns;

    public GeoAction() {
    }

    public GeoAction(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the column order, so the DAO's readEntity can pass cursor values by
     * position.
     */
    public GeoAction(Long id, String id_extern, String action_url, String action_name, String message, Integer time_cap, String frequency_cap_family, Integer suppress_message, String filter_wdays, java.util.Date start_date, java.util.Date end_date, String title, String description, String image_url, String extra_payload, Integer linger_duration, Boolean opted_out, Integer show_count, java.util.Date last_shown) {
        this.id = id;
        this.id_extern = id_extern;
        this.action_url = action_url;
        this.action_name = action_name;
        this.message = message;
        this.time_cap = time_cap;
        this.frequency_cap_family = frequency_cap_family;
        this.suppress_message = suppress_message;
        this.filter_wdays = filter_wdays;
        this.start_date = start_date;
        this.end_date = end_date;
        this.title = title;
        this.description = description;
        this.image_url = image_url;
        this.extra_payload = extra_payload;
        this.linger_duration = linger_duration;
        this.opted_out = opted_out;
        this.show_count = show_count;
        this.last_shown = last_shown;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity and clears myDao as well, so both fields stay in step.
        myDao = daoSession != null ? daoSession.getGeoActionDao() : null;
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

    public String getAction_url() {
        return action_url;
    }

    public void setAction_url(String action_url) {
        this.action_url = action_url;
    }

    public String getAction_name() {
        return action_name;
    }

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getTime_cap() {
        return time_cap;
    }

    public void setTime_cap(Integer time_cap) {
        this.time_cap = time_cap;
    }

    public String getFrequency_cap_family() {
        return frequency_cap_family;
    }

    public void setFrequency_cap_family(String frequency_cap_family) {
        this.frequency_cap_family = frequency_cap_family;
    }

    public Integer getSuppress_message() {
        return suppress_message;
    }

    public void setSuppress_message(Integer suppress_message) {
        this.suppress_message = suppress_message;
    }

    public String getFilter_wdays() {
        return filter_wdays;
    }

    public void setFilter_wdays(String filter_wdays) {
        this.filter_wdays = filter_wdays;
    }

    public java.util.Date getStart_date() {
        return start_date;
    }

    public void setStart_date(java.util.Date start_date) {
        this.start_date = start_date;
    }

    public java.util.Date getEnd_date() {
        return end_date;
    }

    public void setEnd_date(java.util.Date end_date) {
        this.end_date = end_date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getExtra_payload() {
        return extra_payload;
    }

    public void setExtra_payload(String extra_payload) {
        this.extra_payload = extra_payload;
    }

    public Integer getLinger_duration() {
        return linger_duration;
    }

    public void setLinger_duration(Integer linger_duration) {
        this.linger_duration = linger_duration;
    }

    public Boolean getOpted_out() {
        return opted_out;
    }

    public void setOpted_out(Boolean opted_out) {
        this.opted_out = opted_out;
    }

    public Integer getShow_count() {
        return show_count;
    }

    public void setShow_count(Integer show_count) {
        this.show_count = show_count;
    }

    public java.util.Date getLast_shown() {
        return last_shown;
    }

    public void setLast_shown(java.util.Date last_shown) {
        this.last_shown = last_shown;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GeoCampaign> getCampaigns() {
        // The query runs outside the lock and its result is stored only if no other thread stored
        // one first, so concurrent first calls may query twice but every caller returns the stored
        // list.
        if (campaigns == null) {
            if (daoSession == null) {
                // An entity made with new and never loaded or inserted through a session-bound DAO
                // has no session, so this throws instead of returning a list.
                throw new DaoException("Entity is detached from DAO context");
            }
            GeoCampaignDao targetDao = daoSession.getGeoCampaignDao();
            // Uses this action's local id; for an entity that was never inserted the query gets
            // null.
            List<GeoCampaign> campaignsNew = targetDao._queryGeoAction_Campaigns(id);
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
        // Synchronized like the store in getCampaigns, so a reset cannot fall between that check
        // and set.
        campaigns = null;
    }

    /**
     * @return the extra payload as JSON, or null if there is none or it is not valid JSON
     */
    public org.json.JSONObject getExtraPayloadJSON() {
        return parseJSON(extra_payload);
    }

    /**
     * @return the disabled hours per weekday ("0" is Monday) from the stored disable_time, or
     *         null if there are none or they are not valid JSON
     */
    public org.json.JSONObject getDisableTime() {
        // The JSON comes from the filter_wdays text.
        return parseJSON(filter_wdays);
    }

    private static org.json.JSONObject parseJSON(String json) {
        // Null and empty text both give null without trying to parse.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new org.json.JSONObject(json);
        } catch (org.json.JSONException e) {
            return null;
        }
    }

}
