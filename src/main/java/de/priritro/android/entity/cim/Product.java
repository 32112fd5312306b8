/*
 * A plain mutable product record that holds text fields, a parsed XML element and a bitmap image,
 * each set and read through its own setter and getter. No setter validates or converts its input:
 * prices, rating and pins stay as whatever strings the caller supplied, and every field except
 * warnedHighSodium stays null until set.
 */
package de.priritro.android.entity.cim;

import android.graphics.drawable.BitmapDrawable;

import org.w3c.dom.Element;

/**
 * Setters perform no validation, so a null or empty string is stored as given and returned
 * unchanged by the matching getter.
 */
public class Product {

    private String title;
    private BitmapDrawable image;
    private String priritroId;
    /**
     * The setter stores the given DOM element reference directly, so later changes to that element
     * show through getXml().
     */
    private Element xml;
    private String subtitle;
    private String branding;
    private String relativeLinkToProductSummary;
    private String categoryKey;
    /**
     * Starts false for every new instance and changes only through setWarnedHighSodium.
     */
    private boolean warnedHighSodium = false;
    /**
     * The four fields from here down hold display strings; none of them is parsed as a number
     * anywhere in this class.
     */
    private String usedPrice;
    private String newPrice;
    private String rating;
    private String pins;
    private String caption;
    private String imageUrl;
    private String priceInfo;

    /**
     * setPi and getPi read and write the priceInfo field.
     */
    public void setPi(String priceInfo) {
        this.priceInfo = priceInfo;
    }

    public String getPi() {
        return priceInfo;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRating() {
        return rating;
    }

    /**
     * The argument is named amount but is stored in pins and read back by getPins.
     */
    public void setPins(String amount) {
        this.pins = amount;
    }

    /**
     * setC and getC read and write the caption field.
     */
    public void setC(String caption) {
        this.caption = caption;
    }

    public String getC() {
        return caption;
    }

    public String getPins() {
        return pins;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(String newPrice) {
        this.newPrice = newPrice;
    }

    public String getUsedPrice() {
        return usedPrice;
    }

    public void setUsedPrice(String usedPrice) {
        this.usedPrice = usedPrice;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRelativeLinkToProductSummary() {
        return relativeLinkToProductSummary;
    }

    public void setRelativeLinkToProductSummary(String relativeLinkToProductSummary) {
        this.relativeLinkToProductSummary = relativeLinkToProductSummary;
    }

    public String getPriritroId() {
        return priritroId;
    }

    public void setPriritroId(String priritroId) {
        this.priritroId = priritroId;
    }

    public BitmapDrawable getImage() {
        return image;
    }

    public void setImage(BitmapDrawable image) {
        this.image = image;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public void setXml(Element xml) {
        this.xml = xml;
    }

    public Element getXml() {
        return xml;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getBranding() {
        return branding;
    }

    public void setBranding(String branding) {
        this.branding = branding;
    }

    public boolean isWarnedHighSodium() {
        return warnedHighSodium;
    }

    public void setWarnedHighSodium(boolean warnedHighSodium) {
        this.warnedHighSodium = warnedHighSodium;
    }

}
