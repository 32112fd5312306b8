/*
 * Value object for one visited company id, with the table and column names used to store it.
 * Implementing BaseColumns adds the standard _ID and _COUNT column names.
 */
package de.priritro.android.storage;

import android.provider.BaseColumns;

public final class VisitedCompany implements BaseColumns {

    public static final String TABLE = "visited_company";

    public static final String COLUMN_COMPANY_ID = "company_id";


    private final long mCompanyId;


    public VisitedCompany(long companyId) {
        mCompanyId = companyId;
    }


    public long getCompanyId() {
        return mCompanyId;
    }


    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof VisitedCompany)) {
            return false;
        }

        VisitedCompany vc = (VisitedCompany) o;
        return vc.getCompanyId() == mCompanyId;
    }

    @Override
    public int hashCode() {
        // Always throws, so instances cannot be put in a HashSet or used as HashMap keys.
        throw new UnsupportedOperationException();
    }

}
