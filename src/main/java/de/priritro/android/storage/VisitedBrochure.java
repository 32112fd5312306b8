/*
 * Value object for one visited brochure id, with the table and column names used to store it.
 * Implementing BaseColumns adds the standard _ID and _COUNT column names.
 */
package de.priritro.android.storage;

import android.provider.BaseColumns;

public final class VisitedBrochure implements BaseColumns {

    public static final String TABLE = "visited_brochure";

    public static final String COLUMN_BROCHURE_ID = "brochure_id";


    private final long mBrochureId;


    public VisitedBrochure(long brochureId) {
        mBrochureId = brochureId;
    }


    public long getBrochureId() {
        return mBrochureId;
    }


    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof VisitedBrochure)) {
            return false;
        }

        VisitedBrochure vb = (VisitedBrochure) o;
        return vb.getBrochureId() == mBrochureId;
    }

    @Override
    public int hashCode() {
        // Always throws, so instances cannot be put in a HashSet or used as HashMap keys.
        throw new UnsupportedOperationException();
    }

}
