/*
 * Maps company link elements, given inline with no wrapper, and exposes them to ResourceList
 * through getList.
 */
package de.priritro.android.entity;

import android.support.annotation.NonNull;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public final class CompanyLinkList extends ResourceList<CompanyLink> {
    
    @ElementList(empty = false, inline = true, required = false)
    @NonNull
    private List<CompanyLink> list;

    @Override
    @NonNull
    protected List<CompanyLink> getList() {
        return list;
    }
}
