/*
 * Maps an XML list of stores, with an optional total count attribute, onto the ResourceList base
 * type.
 */
package de.priritro.android.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root()
public final class StoreList extends ResourceList<Store> {

	/**
	 * Inline, so each store element sits directly under the root; it starts as an empty ArrayList.
	 */
	@ElementList(empty = false, inline = true, required = false)
	private List<Store> list = new ArrayList<Store>();

    @Attribute(required = false)
    @Nullable
    private Long total;

    @Nullable
    public Long getTotal() {
        return total;
    }

	/**
	 * Returns the backing list itself, not a copy.
	 */
	@NonNull
	@Override
	protected List<Store> getList() {
		return list;

	}
}
