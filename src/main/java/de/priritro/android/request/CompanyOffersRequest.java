package de.priritro.android.request;

import android.support.annotation.Nullable;

import com.android.volley.RequestQueue;

import de.priritro.android.entity.Company;
import de.priritro.android.location.FormattedAddress;

/**
 * Request offers for a company. The company ID is used as filter for the {@link OffersRequest}.
 */
public class CompanyOffersRequest extends OffersRequest
{
    public CompanyOffersRequest(RequestQueue requestQueue, Company company, @Nullable FormattedAddress currentLocation)
    {
        super(requestQueue, currentLocation);

        // Added after the geo and with_store parameters that OffersRequest sets when a location is
        // given.
        setParameter(new Parameter("company_id", company.getId()));
    }
}
