/*
 * Base GET request on the "stores" path parsed into a StoreResult, with a default sort that
 * depends on whether a location is known. Subclasses override the sort or add filters through
 * setParameter, which replaces a previous parameter of the same key.
 */
package de.priritro.android.request;

import android.support.annotation.Nullable;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;

import de.priritro.android.entity.StoreResult;
import de.priritro.android.location.FormattedAddress;

/**
 * Request stores to be inherited for example by the {@link RelatedStoresRequest}.
 */
public class StoresRequest extends Request<StoreResult>
{
    public StoresRequest(RequestQueue requestQueue)
    {
        super(requestQueue);
    }

    public StoresRequest(RequestQueue requestQueue, @Nullable FormattedAddress currentLocation)
    {
        this(requestQueue);

        if (currentLocation != null)
        {
            setParameter(new GeoParameter(currentLocation));
            // The two values become two sort query parameters, popularity before distance.
            setParameter(new Parameter("sort", "popularity", "distance"));
        }
        else
        {
            // Without a location no geo value is sent and popularity is the only sort.
            setParameter(new Parameter("sort", "popularity"));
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
        return "stores";
    }
}
