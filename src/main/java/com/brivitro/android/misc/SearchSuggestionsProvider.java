/*
 * Records recent search queries for suggestions under AUTHORITY; DATABASE_MODE_QUERIES stores only
 * each query's text.
 */
package com.brivitro.android.misc;

import android.content.SearchRecentSuggestionsProvider;

public final class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "de.priritro.android.provider.SearchSuggestionsProvider";

	public final static int MODE = DATABASE_MODE_QUERIES;

	public SearchSuggestionsProvider() {
		super();
		setupSuggestions(AUTHORITY, MODE);
	}
}
