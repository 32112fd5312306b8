/*
 * Base GET request on the "offers" path whose response is parsed into an OfferResult; subclasses
 * add filters with setParameter, which replaces any earlier value with the same key.
 */
package de.priritro.android.request;

import android.support.annotation.Nullable;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;

import de.priritro.android.entity.OfferResult;
import de.priritro.android.location.FormattedAddress;

/**
 * Request offers to be inherited for example by the {@link RelatedOffersRequest}.
 */
public class OffersRequest extends Request<OfferResult>
{
    public OffersRequest(RequestQueue requestQueue)
    {
        super(requestQueue);
    }

    public OffersRequest(RequestQueue requestQueue, @Nullable FormattedAddress currentLocation)
    {
        this(requestQueue);

        // Only when a location is known are geo and with_store=true sent, and this geo value has
        // no radius part.
        if (currentLocation != null)
        {
            setParameter(new GeoParameter(currentLocation));
            setParameter(new Parameter("with_store", true));
        }
    }

    @Override
    public int getMethod()
    {
        return Method.GET;
    }

    @Override
    public String getPath()
    {
        return "offers";
    }
}
