/*
 * Result type filter, sent as one "type" query parameter holding "brochure" or "product"; the
 * @TypeValue annotation lets lint check callers use these constants.
 */
package de.priritro.android.api.parameter;

import android.net.Uri;
import android.support.annotation.StringDef;

import de.priritro.android.api.Client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Type extends Client.Parameter {

    /**
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {BROCHURE, PRODUCT})
    public @interface TypeValue {

    }

    public static final String BROCHURE = "brochure";
    public static final String PRODUCT  = "product";

    private final String mValue;

    public Type(@TypeValue final String type) {
        mValue = type;
    }

    @Override
    public String getName() {
        return "type";
    }

    @Override
    public void appendTo(final Uri.Builder builder) {
        builder.appendQueryParameter(getName(), mValue);
    }

}
