/*
 * Holds one stored message: its texts, two links, an extra payload string, a read flag, and
 * created and updated timestamps. GeoMessageDao maps each field to a column of GEO_MESSAGE. Every
 * field is a boxed type, String or Date, so a column that was never set stays null rather than
 * becoming false or 0. id stays null until the DAO inserts the entity and writes back the assigned
 * rowid.
 */
package com.mirinix.geocampaignframework;

/**
 * Entity of a message that a campaign action delivered.
 */
public class GeoMessage {

    private Long id;
    private String title;
    private String description;
    private String message;
    private String action_url;
    private String image_url;
    private String extra_payload;
    /**
     * Null means the flag was never set; when set, the DAO stores it as 1 or 0.
     */
    private Boolean is_read;
    /**
     * Kept by the DAO as milliseconds since the epoch, as is updated_at.
     */
    private java.util.Date created_at;
    private java.util.Date updated_at;

    public GeoMessage() {
    }

    /**
     * Builds a message with only its key; every other field is null.
     */
    public GeoMessage(Long id) {
        this.id = id;
    }

    /**
     * Argument order follows the column order in which GeoMessageDao.readEntity passes the values.
     */
    public GeoMessage(Long id, String title, String description, String message, String action_url, String image_url, String extra_payload, Boolean is_read, java.util.Date created_at, java.util.Date updated_at) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.message = message;
        this.action_url = action_url;
        this.image_url = image_url;
        this.extra_payload = extra_payload;
        this.is_read = is_read;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAction_url() {
        return action_url;
    }

    public void setAction_url(String action_url) {
        this.action_url = action_url;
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

    public Boolean getIs_read() {
        return is_read;
    }

    public void setIs_read(Boolean is_read) {
        this.is_read = is_read;
    }

    public java.util.Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(java.util.Date created_at) {
        this.created_at = created_at;
    }

    public java.util.Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(java.util.Date updated_at) {
        this.updated_at = updated_at;
    }

    /** Used for active entity operations. */
    private transient GeoMessageDao myDao;

    /**
     * Attaches the DAO that stores this message.
     */
    public void setMessageDao(GeoMessageDao messageDao) {
        // Stores the given DAO on this instance only; the field is transient, so Java
        // serialization leaves it out.
        myDao = messageDao;
    }

}
