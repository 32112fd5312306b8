/*
 * Value object for one visited search query, with the table and column names used to store it.
 * BaseColumns adds _ID and _COUNT.
 */
package de.priritro.android.storage;

import android.provider.BaseColumns;
import android.support.annotation.Nullable;

public final class VisitedQuery implements BaseColumns {

    public static final String TABLE = "visited_query";

    public static final String COLUMN_QUERY = "query";


    /**
     * May be null, since the constructor accepts any value.
     */
    private final String mQuery;


    public VisitedQuery(String query) {
        mQuery = query;
    }


    public @Nullable String getQuery() {
        return mQuery;
    }


    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof VisitedQuery)) {
            return false;
        }

        VisitedQuery vq = (VisitedQuery) o;
        String query = vq.getQuery();

        // Two null queries are equal, while a null on only one side makes them unequal.
        if (query == null) {
            return mQuery == null;
        }

        return query.equals(mQuery);
    }

    @Override
    public int hashCode() {
        // Always throws, so instances cannot go into hash-based collections.
        throw new UnsupportedOperationException();
    }

}
