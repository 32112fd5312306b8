/*
 * Holds the keyword links of a hypernym, hyponym or synonym element and exposes them to
 * ResourceList through getList.
 */
package de.priritro.android.entity;

import android.support.annotation.NonNull;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public final class KeywordLinkList extends ResourceList<KeywordLink> {

    /**
     * Inline entries sit directly under the parent element; required false lets the element carry
     * no entries.
     */
    @ElementList(empty = false, inline = true, required = false)
    private List<KeywordLink> list;

    /**
     * @return resource list inside this resource
     */
    @Override
    @NonNull
    protected List<KeywordLink> getList() {
        return list;
    }
}
