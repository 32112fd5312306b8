/*
 * Describes a favorite: a required position, stored as text, and a messaging flag, plus an
 * optional id, search text, user and target ids, all mapped to XML elements. Each target id has
 * its own getter and setter, and nothing here requires exactly one of them to be set. The latitude
 * and longitude setters round to four decimals on storage, and the getters parse that text back to
 * double.
 */
package de.priritro.android.entity;

import android.support.annotation.Nullable;

import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A Favorite resource allows the user to follow targets such as stores and brochures, and receive
 * messages related to these targets.
 */
@SuppressWarnings({"NullableProblems", "UnusedDeclaration"})
@Root
public final class Favorite {

    // Kept as text so the XML carries the exact four-decimal form written by setLatitude.
    @Element(name = "latitude")
    private String mLatitude;

    @Element(name = "longitude")
    private String mLongitude;

    // Required element; with no initializer it is false unless set or read.
    @Element(name = "messaging_enabled")
    private boolean mMessagingEnabled;

    // Optional attribute held as a String, unlike the numeric ids of the targets.
    @Attribute(name = "id", required = false)
    @Nullable
    private String mId;

    @Element(name = "search", required = false)
    @Nullable
    private String mSearch;

    // This id and those below are independent nullable fields; null means that target is unset.
    @Element(name = "industry_id", required = false)
    @Nullable
    private Long mIndustryId;

    @Element(name = "company_id", required = false)
    @Nullable
    private Long mCompanyId;

    @Element(name = "store_id", required = false)
    @Nullable
    private Long mStoreId;

    @Element(name = "product_id", required = false)
    @Nullable
    private Long mProductId;

    @Element(name = "brochure_id", required = false)
    @Nullable
    private Long mBrochureId;

    // An Integer, so null can be told apart from a page number of 0.
    @Element(name = "brochure_page", required = false)
    @Nullable
    private Integer mBrochurePage;

    @Element(name = "user", required = false)
    @Nullable
    private UserLink mUser;

    @Nullable
    public String getId() {
        return mId;
    }

    @Nullable
    public String getSearch() {
        return mSearch;
    }

    public void setSearch(@Nullable String search) {
        mSearch = search;
    }

    @Nullable
    public Long getIndustryId() {
        return mIndustryId;
    }

    public void setIndustryId(@Nullable Long industryId) {
        mIndustryId = industryId;
    }

    @Nullable
    public Long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(@Nullable Long companyId) {
        mCompanyId = companyId;
    }

    @Nullable
    public Long getStoreId() {
        return mStoreId;
    }

    public void setStoreId(@Nullable Long storeId) {
        mStoreId = storeId;
    }

    @Nullable
    public Long getProductId() {
        return mProductId;
    }

    public void setProductId(@Nullable Long productId) {
        mProductId = productId;
    }

    @Nullable
    public Long getBrochureId() {
        return mBrochureId;
    }

    public void setBrochureId(@Nullable Long brochureId) {
        mBrochureId = brochureId;
    }

    @Nullable
    public Integer getBrochurePage() {
        return mBrochurePage;
    }

    public void setBrochurePage(@Nullable Integer brochurePage) {
        mBrochurePage = brochurePage;
    }

    // Parses the stored text. A non-numeric string throws NumberFormatException, and a never-set
    // null throws NullPointerException.
    public double getLatitude() {
        return Double.parseDouble(mLatitude);
    }

    public void setLatitude(double latitude) {
        // The ENGLISH locale forces a '.' decimal separator; 52.520008 is stored as "52.5200", so
        // getLatitude then returns 52.52.
        mLatitude = String.format(Locale.ENGLISH, "%.4f", latitude);
    }

    public double getLongitude() {
        return Double.parseDouble(mLongitude);
    }

    // Same rounding and locale rule as setLatitude.
    public void setLongitude(double longitude) {
        mLongitude = String.format(Locale.ENGLISH, "%.4f", longitude);
    }

    public boolean isMessagingEnabled() {
        return mMessagingEnabled;
    }

    public void setMessagingEnabled(boolean messagingEnabled) {
        mMessagingEnabled = messagingEnabled;
    }

    @Nullable
    public UserLink getUser() {
        return mUser;
    }

    public void setUser(@Nullable UserLink user) {
        mUser = user;
    }
}
