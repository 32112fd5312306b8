/*
 * Volley listener that passes a StoreResult's StoreList to an adapter, both as the item collection
 * and as the source of the total.
 */
package de.priritro.android.response;

import de.priritro.android.adapter.Adapter;
import de.priritro.android.entity.Store;
import de.priritro.android.entity.StoreList;
import de.priritro.android.entity.StoreResult;

public class StoresResponseListener extends AdapterResponseListener<StoreResult, Store> {

    public StoresResponseListener(final Adapter<Store> adapter) {
        super(adapter);
    }

    @Override
    public void onResponse(final StoreResult result) {
        StoreList storeList = result.getStores();
        // The total is passed on as returned, without the null default that the offer listeners
        // apply.
        onItemsLoaded(storeList.getTotal(), storeList);
    }
}
