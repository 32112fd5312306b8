/*
 * Holds the industry links parsed from a links response and exposes them to ResourceList through
 * getList.
 */
package de.priritro.android.entity;

import android.support.annotation.NonNull;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public final class IndustryLinkList extends ResourceList<IndustryLink> {

    /**
     * Inline entries sit directly under the root element with no wrapper, and required false lets
     * them be absent.
     */
    @ElementList(empty = false, inline = true, required = false)
    private List<IndustryLink> list;

    /**
     * @return resource list inside this resource
     */
    @Override
    @NonNull
    protected List<IndustryLink> getList() {
        return list;
    }
}
