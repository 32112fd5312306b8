/*
 * Holds one row of the family frequency cap table: a family name and the time it was last shown,
 * with a nullable id that the DAO fills in after insert.
 */
package com.mirinix.geocampaignframework;

/**
 * Entity holding when an action of a frequency-cap family was last shown.
 */
public class FamilyFrequencyCap {

    /**
     * Null until the entity is inserted; the DAO then sets it to the new row id.
     */
    private Long id;
    private String family;
    private java.util.Date last_shown;

    public FamilyFrequencyCap() {
    }

    public FamilyFrequencyCap(Long id) {
        this.id = id;
    }

    public FamilyFrequencyCap(Long id, String family, java.util.Date last_shown) {
        this.id = id;
        this.family = family;
        this.last_shown = last_shown;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public java.util.Date getLast_shown() {
        return last_shown;
    }

    public void setLast_shown(java.util.Date last_shown) {
        this.last_shown = last_shown;
    }

}
