/*
 * Value object for one visited product id, with the table and column names used to store it.
 * Implementing BaseColumns adds the standard _ID and _COUNT column names.
 */
package de.priritro.android.storage;

import android.provider.BaseColumns;

public final class VisitedProduct implements BaseColumns {

    public static final String TABLE = "visited_product";

    public static final String COLUMN_PRODUCT_ID = "product_id";


    private final long mProductId;


    public VisitedProduct(long productId) {
        mProductId = productId;
    }


    public long getProductId() {
        return mProductId;
    }


    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof VisitedProduct)) {
            return false;
        }

        VisitedProduct vp = (VisitedProduct) o;
        return vp.getProductId() == mProductId;
    }

    @Override
    public int hashCode() {
        // Always throws, so instances cannot be put in a HashSet or used as HashMap keys.
        throw new UnsupportedOperationException();
    }

}
