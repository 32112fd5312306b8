/*
 * Sort order for results, sent as one "sort" query parameter holding either "distance" or "title";
 * the @Type annotation lets lint check callers pass one of these constants.
 */
package de.priritro.android.api.parameter;

import android.net.Uri;
import android.support.annotation.StringDef;

import de.priritro.android.api.Client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Sort extends Client.Parameter {

    /**
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {TITLE, DISTANCE})
    public @interface Type {

    }

    public static final String DISTANCE = "distance";
    public static final String TITLE    = "title";

    private final String mValue;

    public Sort(@Type final String type) {
        mValue = type;
    }

    @Override
    public String getName() {
        return "sort";
    }

    @Override
    public void appendTo(final Uri.Builder builder) {
        builder.appendQueryParameter(getName(), mValue);
    }

}
