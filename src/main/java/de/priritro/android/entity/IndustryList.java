package de.priritro.android.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public final class IndustryList extends ResourceList<Industry> {

    /**
     * Optional attribute; null means the server sent no count.
     */
    @Attribute(required = false)
    @Nullable
    private Long total;
    /**
     * Inline and optional, so a response without industry entries still parses.
     */
    @ElementList(empty = false, inline = true, required = false)
    private List<Industry> list;

    /**
     * @return count of industries or {@code null} if count is not available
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
    protected List<Industry> getList() {
        return list;
    }
}
