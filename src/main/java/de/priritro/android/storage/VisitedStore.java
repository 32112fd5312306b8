/*
 * Value object for one visited store id, with the table and column names used to store it.
 * Implementing BaseColumns adds the standard _ID and _COUNT column names.
 */
package de.priritro.android.storage;

import android.provider.BaseColumns;

public final class VisitedStore implements BaseColumns {

    public static final String TABLE = "visited_store";

    public static final String COLUMN_STORE_ID = "store_id";


    private final long mStoreId;


    public VisitedStore(long storeId) {
        mStoreId = storeId;
    }


    public long getStoreId() {
        return mStoreId;
    }


    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof VisitedStore)) {
            return false;
        }

        VisitedStore vs = (VisitedStore) o;
        return vs.getStoreId() == mStoreId;
    }

    @Override
    public int hashCode() {
        // Always throws, so instances cannot be put in a HashSet or used as HashMap keys.
        throw new UnsupportedOperationException();
    }

}
