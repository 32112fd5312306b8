/*
 * Holds the keywords parsed from a list response, with an optional total count, and exposes them
 * to ResourceList through getList.
 */
package de.priritro.android.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public final class KeywordList extends ResourceList<Keyword> {

    /**
     * Optional attribute; getTotal returns null when the response does not carry a total.
     */
    @Attribute(required = false)
    @Nullable
    private Long total;
    /**
     * Inline keyword entries with no wrapper element.
     */
    @ElementList(empty = false, inline = true, required = false)
    private List<Keyword> list;

    /**
     * @return count of keywords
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
    protected List<Keyword> getList() {
        return list;
    }
}
