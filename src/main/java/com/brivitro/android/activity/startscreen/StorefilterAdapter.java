/*
 * Supplies a RecyclerView list whose position 0 is an overview edit item and whose later positions
 * each show one store, shifted by one from the store list. A parallel array of new-offer counts,
 * indexed like the store list, drives the badges, and an active position colors one title. The
 * selection setters convert store indexes to adapter positions and redraw only the old and new
 * active rows. Clicks go either to the edit-mode listener or to the store listener, both set from
 * outside.
 */
package com.brivitro.android.activity.startscreen;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brivitro.android.R;
import com.brivitro.android.entity.Store;

import java.util.Collections;
import java.util.List;

class StorefilterAdapter extends RecyclerView.Adapter<StorefilterAdapter.ViewHolder> {
    private List<Store> stores = Collections.emptyList();
    /**
     * Kept the same length as stores; setStores replaces it with a zeroed array of the new size.
     */
    private long[] newOfferCounts = new long[0];
    private OnStoreSelectedListener storeSelectedListener;
    private OnEditModeSelectedListener editModeSelectedListener;
    /**
     * Adapter position, so the default 1 marks the first store, not the edit item.
     */
    private int activePosition = 1;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private static final int LOGO_SIZE_DP = 32;

        private final int logoSize;

        @BindView(R.id.store_logo) SimpleDraweeView logo;
        @BindView(R.id.store_title) TextView title;
        @BindView(R.id.store_badge) TextView badge;
        @BindColor(R.color.ci_primary) int ciPrimary;
        @BindColor(R.color.ci_grey_dark) int ciGreyDark;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Converts 32 dp to pixels, for example 64 px at density 2, so the logo URL asks for
            // an image sized for the screen.
            logoSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LOGO_SIZE_DP,
                itemView.getResources().getDisplayMetrics());

            logo.getHierarchy().setPlaceholderImage(R.drawable.ic_store_disabled_24dp);
            logo.getHierarchy().setFailureImage(R.drawable.ic_store_disabled_24dp);
        }

        public void setupAsEdit(OnEditModeSelectedListener listener) {
            title.setText(R.string.overview);
            logo.setImageResource(R.drawable.ic_settings_disabled_24dp);
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onEditModeSelected();
                }
            });
            badge.setVisibility(View.GONE);
        }

        public void setStore(Store store, OnStoreSelectedListener listener) {
            // Clears any image left from a recycled row before loading this store's logo.
            logo.setImageURI((String) null);
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onStoreSelected(store);
                }
            });
            title.setText(store.getTitle());
            // Stores without a logo show the disabled store icon instead of a URL.
            if (store.getLogo() == null) {
                logo.setActualImageResource(R.drawable.ic_store_disabled_24dp);
            } else {
                logo.setImageURI(store.getLogo().getUrl(logoSize, logoSize));
            }
        }

        public void setActive() {
            title.setTextColor(ciPrimary);
        }

        public void setInactive() {
            title.setTextColor(ciGreyDark);
        }

        public void updateBadge(long count) {
            // A count of zero hides the badge, which is the starting state after setStores.
            if (count == 0) {
                badge.setVisibility(View.GONE);
            } else {
                badge.setText(String.valueOf(count));
                badge.setVisibility(View.VISIBLE);
            }
        }
    }

    public StorefilterAdapter() {
        // With stable ids, the edit item uses id 0 and every store row uses its store id.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storefilter_store, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position 0 is always the edit item, and each store row reads index position - 1 from
        // both stores and newOfferCounts.
        if (position == 0) {
            holder.setupAsEdit(editModeSelectedListener);
        } else {
            holder.setStore(stores.get(position - 1), storeSelectedListener);
            holder.updateBadge(newOfferCounts[position - 1]);
        }

        // Every row is recolored on each bind, so a recycled holder never keeps a stale active
        // color.
        if (position == activePosition) {
            holder.setActive();
        } else {
            holder.setInactive();
        }
    }

    @Override
    public long getItemId(int position) {
        if (position == 0) {
            return 0;
        } else {
            return stores.get(position - 1).getId();
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the edit item, so three stores give four items and an empty list gives
        // one.
        return stores.size() + 1;
    }

    public void setEditModeSelectedListener(OnEditModeSelectedListener editModeSelectedListener) {
        this.editModeSelectedListener = editModeSelectedListener;
    }

    public void setStoreSelectedListener(OnStoreSelectedListener storeSelectedListener) {
        this.storeSelectedListener = storeSelectedListener;
    }

    public void setStores(List<Store> stores) {
        // An equal list returns early, which keeps the existing badge counts; a different list
        // resets every count to zero.
        if (stores != null && stores.equals(this.stores)) {
            return;
        }

        this.stores = stores;
        this.newOfferCounts = new long[stores.size()];
        notifyDataSetChanged();
    }

    public Store getStore(int position) {
        // Takes an index into the store list, not an adapter position.
        return stores.get(position);
    }

    public int getStorePosition(Store store) {
        // Offset by 1 due to the 'Edit Mode' item
        return stores.indexOf(store) + 1;
    }

    public void setActiveStore(Store store) {
        setActiveStore(stores.indexOf(store));
    }

    public void setActiveStore(int selectedPosition) {
        // Offset by 1 due to the 'Edit Mode' item
        setActivePosition(selectedPosition + 1);
    }

    public void setEditActive() {
        setActivePosition(0);
    }

    public void setNewOfferCount(Store store, long count) {
        int index = stores.indexOf(store);
        if (index >= 0) {
            // Only stores in the list are counted; a store that is not found is ignored.
            newOfferCounts[index] = count;
            // Offset by 1 due to the 'Edit Mode' item
            notifyItemChanged(index + 1);
        }
    }

    private void setActivePosition(int position) {
        int oldActivePosition = activePosition;
        activePosition = position;
        // Both the old and the new row are redrawn, so the previous title loses its active color.
        notifyItemChanged(oldActivePosition);
        notifyItemChanged(activePosition);
    }

    public interface OnEditModeSelectedListener {
        void onEditModeSelected();
    }

    public interface OnStoreSelectedListener {
        void onStoreSelected(Store store);
    }
}
