package de.priritro.android.api.parameter;

/**
 * Brochure list restricted to certain brochures only
 */
public final class BrochureId extends AbstractId {

    public BrochureId(Long... values) {
        super(values);
    }

    @Override
    public String getName() {
        // Each ID is sent as a repeated brochure_id query parameter.
        return "brochure_id";
    }

}
