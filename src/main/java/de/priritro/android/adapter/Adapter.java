/*
 * A paging list adapter. Reading an item near the end of what is loaded queues the shared request
 * for the next page. Results come back through onItemsLoaded, which clears the loading flag,
 * stores the server total and appends the items with one change notification. A negative total
 * means nothing has arrived yet, so start or the first getItem fetches the first page.
 */
package de.priritro.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import de.priritro.android.request.Request;

import java.util.Collection;
import java.util.Locale;

public abstract class Adapter<T> extends ArrayAdapter<T> {

    private final Request<?> mRequest;

    private int mLimit = 30;

    private boolean mAutoLoad = false;

    private boolean mLoading = false;

    private long mTotal = -1;

    public Adapter(Context context, Request<?> request) {
        super(context.getApplicationContext(), -1);
        mRequest = request;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public void enableAutoLoad(boolean enabled) {
        mAutoLoad = enabled;
    }

    public void addFilter(Filter filter) {
        filter.appendToRequest(mRequest);
    }

    public long getTotal() {
        return mTotal;
    }

    @Override
    public T getItem(int position) {
        loadMoreItemsIfRequired(position);
        return super.getItem(position);
    }

    @Override
    public void addAll(Collection<? extends T> collection) {
        setNotifyOnChange(false);

        if (collection != null) {
            super.addAll(collection);
        }

        notifyDataSetChanged();
    }

    public void onItemsLoaded(long total, Collection<? extends T> collection) {
        mLoading = false;
        mTotal = total;
        addAll(collection);
    }

    public void start() {
        if (mTotal < 0 && !mLoading) {
            loadMoreItems();
        }
    }

    private void loadMoreItemsIfRequired(int position) {
        if (!mLoading) {
            final int count = getCount();

            // Take the default limit of 30, with 60 items loaded and a total of 100: reading
            // position 31 or later fetches the next page. With auto-load off, this check only ever
            // fetches the first page.
            if (mTotal < 0 || (mAutoLoad && count < mTotal && position > count - mLimit)) {
                loadMoreItems();
            }
        }
    }

    private void loadMoreItems() {
        // This is set before queueing so that repeated getItem calls send no duplicate requests
        // until onItemsLoaded clears it.
        mLoading = true;
        // "limit" is sent as "offset,count"
        mRequest.setParameter(new Request.Parameter("limit", new String[]{String.format(Locale.ENGLISH,
                "%d,%d", getCount(), mLimit)}));
        mRequest.queue();
    }
}
