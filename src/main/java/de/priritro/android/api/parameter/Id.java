package de.priritro.android.api.parameter;

/**
 * List of resources with the given ids.
 */
public final class Id extends AbstractId {

    public Id(final Long... values) {
        super(values);
    }

    @Override
    public String getName() {
        return "id";
    }

}
