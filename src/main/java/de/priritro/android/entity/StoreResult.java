/*
 * Maps a search result in XML: a required store list plus optional company and industry lists,
 * each returned unchanged by its getter.
 */
package de.priritro.android.entity;

import android.support.annotation.Nullable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root()
public final class StoreResult {

	@Element
	private StoreList stores;

	/**
	 * Null when the XML has no companies element; industries behaves the same way.
	 */
	@Element(required = false)
	@Nullable
	private CompanyList companies;

	@Element(required = false)
	@Nullable
	private IndustryList industries;

    public StoreList getStores() {
		return stores;
	}

	@Nullable
	public CompanyList getCompanies() {
		return companies;
	}

	@Nullable
	public IndustryList getIndustries() {
		return industries;
	}
}
