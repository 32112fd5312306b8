/*
 * Gathers several Tracking entries under a trackings root element as a ResourceList.
 */
package de.priritro.android.entity;

import android.support.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "trackings")
public final class TrackingList extends ResourceList<Tracking> {

    /**
     * Inline and required, so each tracking element sits directly under the root.
     */
    @ElementList(inline = true)
    private List<Tracking> list = new LinkedList<Tracking>();

    @NonNull
    @Override
    protected List<Tracking> getList() {
        return list;
    }
}
