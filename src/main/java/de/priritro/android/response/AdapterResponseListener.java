/*
 * Base for Volley listeners that turn a response of type T into a total and a collection of S,
 * which are passed to the wrapped adapter.
 */
package de.priritro.android.response;

import com.android.volley.Response;

import de.priritro.android.adapter.Adapter;

import java.util.Collection;

public abstract class AdapterResponseListener<T, S> implements Response.Listener<T> {

    private final Adapter<S> mAdapter;

    public AdapterResponseListener(final Adapter<S> adapter) {
        mAdapter = adapter;
    }

    protected void onItemsLoaded(long total, Collection<S> items) {
        mAdapter.onItemsLoaded(total, items);
    }
}
