package de.priritro.android.entity;

import android.support.annotation.NonNull;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;

/**
 * A list resource of the API. It is itself the list of its entries; an absent list element reads as
 * an empty list.
 */
public abstract class ResourceList<T> extends AbstractList<T> {

    /**
     * @return resource list inside this resource; null when the optional element was absent
     */
    @NonNull
    protected abstract List<T> getList();

    private List<T> list() {
        List<T> list = getList();
        return list != null ? list : Collections.<T>emptyList();
    }

    @Override
    public T get(int location) {
        return list().get(location);
    }

    @Override
    public int size() {
        return list().size();
    }

    @Override
    public T set(int location, T object) {
        return list().set(location, object);
    }

    @Override
    public void add(int location, T object) {
        list().add(location, object);
    }

    @Override
    public T remove(int location) {
        return list().remove(location);
    }
}
