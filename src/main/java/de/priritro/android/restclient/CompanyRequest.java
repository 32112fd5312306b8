/*
 * Volley request that loads one company by id through the base Request, with XML parsing and no
 * automatic geo parameter.
 */
package de.priritro.android.restclient;

import android.support.annotation.Nullable;

import com.android.volley.Response;

import de.priritro.android.entity.Company;

import java.util.List;
import java.util.Locale;

public final class CompanyRequest extends Request<Company> {

    public CompanyRequest(final long companyId,
                          @Nullable final List<Parameter> parameters,
                          @Nullable final Response.Listener<Company> listener,
                          @Nullable final Response.ErrorListener errorListener) {
        // Locale.US keeps the digits ASCII, so id 42 gives "companies/42"; the final false keeps
        // buildUrl from appending the last location.
        super(Method.GET,
                String.format(Locale.US, "companies/%d", companyId),
                parameters,
                Company.class,
                listener,
                errorListener,
                false);
    }
}
