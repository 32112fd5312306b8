package de.priritro.android.api.parameter;

import android.net.Uri;

import de.priritro.android.api.Client;

/**
 * List of related_brochure / brochures sorted by relation to brochure (implies {@code type} should be set to
 * {@link Type#BROCHURE})
 */
public final class RelatedBrochureId extends Client.Parameter {

    private final String mValue;

    public RelatedBrochureId(final long id) {
        // Exactly one ID is sent, e.g. 42 gives related_brochure_id=42.
        mValue = String.valueOf(id);
    }

    @Override
    public String getName() {
        return "related_brochure_id";
    }

    @Override
    public void appendTo(final Uri.Builder builder) {
        builder.appendQueryParameter(getName(), mValue);
    }

}
