/*
 * Maps city link elements, given inline with no wrapper, and exposes them to ResourceList through
 * getList.
 */
package de.priritro.android.entity;

import android.support.annotation.NonNull;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public final class CityLinkList extends ResourceList<CityLink> {


    @ElementList(empty = false, inline = true, required = false)
    private List<CityLink> list;

    @Override
    @NonNull
    protected List<CityLink> getList() {
        return list;
    }
}
