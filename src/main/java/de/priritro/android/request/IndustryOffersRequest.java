package de.priritro.android.request;

import android.support.annotation.Nullable;

import com.android.volley.RequestQueue;

import de.priritro.android.location.FormattedAddress;

/**
 * Request offers for an industry. The industry ID is used as filter for the {@link OffersRequest}.
 */
public class IndustryOffersRequest extends OffersRequest
{
    public IndustryOffersRequest(RequestQueue requestQueue, long industryId, @Nullable FormattedAddress currentLocation)
    {
        super(requestQueue, currentLocation);

        // Added after any geo and with_store parameters set by OffersRequest.
        setParameter(new Parameter("industry_id", industryId));
    }
}
