/*
 * Groups the optional city, company and industry link lists found in a keyword's meaning element.
 */
package de.priritro.android.entity;

import android.support.annotation.Nullable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public final class Meaning {

    /**
     * Each list is null when its element is missing, so callers must check every getter.
     */
    @Element(required = false)
    @Nullable
    private CityLinkList cities;
    @Element(required = false)
    @Nullable
    private CompanyLinkList companies;
    @Element(required = false)
    @Nullable
    private IndustryLinkList industries;

    @Nullable
    public CityLinkList getCityLinks() {
        return cities;
    }

    @Nullable
    public CompanyLinkList getCompanyLinks() {
        return companies;
    }

    @Nullable
    public IndustryLinkList getIndustryLinks() {
        return industries;
    }
}
