/*
 * Lets an implementing type append its own criteria to a given request.
 */
package de.priritro.android.adapter;

import de.priritro.android.request.Request;

public interface Filter {

    void appendToRequest(final Request<?> request);

}
