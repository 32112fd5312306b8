package de.priritro.android.entity;

import android.support.annotation.Nullable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * offers is required; companies and industries are optional and null when absent.
 */
@Root
public final class OfferResult {

    @Element
    private OfferList offers;
    @Element(required = false)
    @Nullable
    private CompanyList companies;
    @Element(required = false)
    @Nullable
    private IndustryList industries;

    /**
     * @return offers list inside this result
     */
    public OfferList getOffers() {
        return offers;
    }

    /**
     * @return company list inside this result
     */
    @Nullable
    public CompanyList getCompanies() {
        return companies;
    }

    /**
     * @return industry list inside this result
     */
    @Nullable
    public IndustryList getIndustries() {
        return industries;
    }
}
