package de.priritro.android.api.parameter;

/**
 * List of products / brochures of selected company IDs
 */
public final class CompanyId extends AbstractId {

    public CompanyId(Long... values) {
        super(values);
    }

    @Override
    public String getName() {
        // Each ID is sent as a repeated company_id query parameter.
        return "company_id";
    }

}
