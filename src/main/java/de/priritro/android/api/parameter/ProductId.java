package de.priritro.android.api.parameter;

/**
 * List of products / brochures restricted to selected product_ids
 */
public final class ProductId extends AbstractId {

    public ProductId(final Long... values) {
        super(values);
    }

    @Override
    public String getName() {
        // Each ID is sent as a repeated product_id query parameter.
        return "product_id";
    }

}
