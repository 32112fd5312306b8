package de.priritro.android.api.parameter;

/**
 * List of products / brochures in selected store_ids
 */

public final class StoreId extends AbstractId {

    public StoreId(final Long... values) {
        super(values);
    }

    @Override
    public String getName() {
        // Each ID is sent as a repeated store_id query parameter.
        return "store_id";
    }

}
