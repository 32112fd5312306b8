/*
 * Maps inline Company elements plus an optional total attribute, and exposes the list to
 * ResourceList through getList.
 */
package de.priritro.android.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A list of one or more companies.
 */
@Root
public final class CompanyList extends ResourceList<Company> {

    @ElementList(empty = false, inline = true, required = false)
    private List<Company> list;

    /**
     * Optional, so getTotal returns null when the attribute is absent; it is not checked against
     * the list's size.
     */
    @Attribute(required = false)
    @Nullable
    private Long total;

    @Nullable
    public Long getTotal() {
        return total;
    }

    @Override
    @NonNull
    protected List<Company> getList() {
        return list;
    }
}
