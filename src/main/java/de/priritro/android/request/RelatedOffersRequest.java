package de.priritro.android.request;

import android.support.annotation.Nullable;

import com.android.volley.RequestQueue;

import de.priritro.android.entity.Product;
import de.priritro.android.location.FormattedAddress;

/**
 * Requests offer for similar products as the given product. Inherits from {@link OffersRequest}.
 */
public class RelatedOffersRequest extends OffersRequest
{
    public RelatedOffersRequest(RequestQueue requestQueue, Product product, @Nullable FormattedAddress currentLocation)
    {
        super(requestQueue, currentLocation);

        // Filters offers by the related product's id, on top of any geo parameters.
        setParameter(new Parameter("related_product_id", product.getId()));
    }
}
