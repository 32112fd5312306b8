package de.priritro.android.request;

import android.support.annotation.Nullable;

import com.android.volley.RequestQueue;

import de.priritro.android.entity.Industry;
import de.priritro.android.location.FormattedAddress;

/**
 * Request stores for an industry. The industry ID is used as filter for the {@link StoresRequest}.
 */
public class IndustryStoresRequest extends StoresRequest
{
    public IndustryStoresRequest(RequestQueue requestQueue, Industry industry, @Nullable FormattedAddress currentLocation)
    {
        super(requestQueue, currentLocation);

        // The sort chosen by StoresRequest stays in place; only the industry filter is added.
        setParameter(new Parameter("industry_id", industry.getId()));
    }
}
