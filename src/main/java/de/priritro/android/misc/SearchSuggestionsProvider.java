/*
 * Recent-search suggestion provider: the constructor registers its authority and query-only
 * recording mode, which the searchable configuration must repeat.
 */
package de.priritro.android.misc;

import android.content.SearchRecentSuggestionsProvider;

public final class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider {

    public static final String  AUTHORITY = "de.marktjagd.android.misc.SearchSuggestionsProvider";

    public static final int     MODE      = DATABASE_MODE_QUERIES;

    public SearchSuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
