/*
 * Holds the mixed product and brochure offers of a list response, with an optional total, and
 * exposes them to ResourceList as one list of Offer.
 */
package de.priritro.android.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

@Root
public final class OfferList extends ResourceList<Offer> {

    /**
     * getTotal returns null when the total attribute is absent.
     */
    @Attribute(required = false)
    @Nullable
    private Long total;
    /**
     * The union lets product and brochure entries appear inline in any order. Each entry's element
     * name chooses the subclass to create, so both fill the same list.
     */
    @ElementListUnion(value = {
            @ElementList(inline = true, type = Product.class, entry = "product", empty = false, required = false),
            @ElementList(inline = true, type = Brochure.class, entry = "brochure", empty = false, required = false)
    })
    private List<Offer> list;

    /**
     * @return count of offers or {@code null} if count is not available
     */
    @Nullable
    public Long getTotal() {
        return total;
    }

    /**
     * @return resource list inside this resource
     */
    @Override
    @NonNull
    protected List<Offer> getList() {
        return list;
    }
}
