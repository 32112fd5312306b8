package de.priritro.android.entity;

import android.support.annotation.Nullable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A list of companies, optionally together with a list of industries.
 */
@Root
public final class CompanyResult {
    /**
     * Required element; parsing fails without it.
     */
    @Element
    private CompanyList companies;
    /**
     * Optional element; null when the response carries no industries.
     */
    @Element(required = false)
    @Nullable
    private IndustryList industries;

    public CompanyList getCompanies() {
        return companies;
    }

    @Nullable
    public IndustryList getIndustries() {
        return industries;
    }
}
