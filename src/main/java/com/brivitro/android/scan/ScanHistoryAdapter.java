/*
 * Backs a RecyclerView list of scan history items together with a multi-select mode. Each
 * ScanHistoryItem is wrapped in an Entry that carries its selected flag, and the adapter's entries
 * list is the one source of both row data and selection state. ViewHolder.setItem binds a row: in
 * normal mode a click goes to the OnItemClickListener, while in selection mode a click flips the
 * Entry's flag and calls back into the adapter, which redraws the row and reports to the
 * OnSelectionChangeListener whether anything is selected. Items are matched by their pi field for
 * stable IDs, for keeping selection across setItems, and for removal.
 */
package com.brivitro.android.scan;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brivitro.android.R;
import com.brivitro.android.adapter.EndlessAdapter;
import com.brivitro.android.entity.Image;
import com.brivitro.android.entity.cim.ScanHistoryItem;
import com.brivitro.android.product_summary.ProductFallbackImage;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ScanHistoryAdapter extends EndlessAdapter<ScanHistoryAdapter.ViewHolder> {
    private OnItemClickListener itemClickListener;
    private OnSelectionChangeListener selectionChangeListener;

    /**
     * Shared by every row; changing it only affects rows once they are rebound, which is why
     * setSelectionMode notifies the full range.
     */
    private boolean selectionMode = false;
    private List<Entry> entries = new ArrayList<>();

    public ScanHistoryAdapter() {
        // Stable IDs come from getItemId, so two items whose pi values have equal hash codes would
        // share one ID.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scan_history_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The callback reads getAdapterPosition at click time rather than the bound position,
        // because inserts or removals since binding may have moved the row; NO_POSITION means the
        // row is gone and only the listener runs. By the time this runs the Entry flag is already
        // flipped, so selected being true is enough and the scan over all entries is needed only
        // on deselect.
        holder.setItem(entries.get(position), selectionMode, itemClickListener, selected -> {
            int currentPosition = holder.getAdapterPosition();
            if (currentPosition != RecyclerView.NO_POSITION) notifyItemChanged(currentPosition);
            boolean anySelected = selected || isAnySelected();
            if (selectionChangeListener != null)
                selectionChangeListener.onSelectionChanged(anySelected);
        });
    }

    @Override
    public int getItemCount() {
        // Guards against a null list, though every method here replaces entries with a new list
        // and none sets it to null.
        return entries == null ? 0 : entries.size();
    }

    @Override
    public long getItemId(int position) {
        // Requires a non-null pi on every item, otherwise binding throws a NullPointerException.
        return entries.get(position).item.pi.hashCode();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectionChangeListener(OnSelectionChangeListener selectionChangeListener) {
        this.selectionChangeListener = selectionChangeListener;
    }

    /**
     * Builds a fresh list and carries over the selected flag of any old entry with an equal pi,
     * first match winning. The inner loop is a linear scan, so 50 new items against 50 old ones
     * take up to 2500 comparisons. A null items list throws at items.size().
     */
    public void setItems(List<ScanHistoryItem> items) {
        List<Entry> entries = new ArrayList<>(items.size());

        for (ScanHistoryItem item : items) {
            Entry entry = new Entry(item);
            // persist selection state
            for (Entry oldEntry : this.entries) {
                if (oldEntry.item.pi.equals(item.pi)) {
                    entry.selected = oldEntry.selected;
                    break;
                }
            }
            entries.add(entry);
        }

        this.entries = entries;

        // A full refresh is used because the new list may differ from the old one anywhere.
        notifyDataSetChanged();
    }

    /**
     * Appends without checking for duplicates, and new entries start unselected. With 20 existing
     * entries and 10 new ones the call reports positions 20 through 29.
     */
    public void addItems(List<ScanHistoryItem> items) {
        int oldSize = this.entries.size();

        for (ScanHistoryItem item : items) {
            this.entries.add(new Entry(item));
        }

        notifyItemRangeInserted(oldSize, items.size());
    }

    /**
     * Removes every entry with a matching pi, not just the first. nextIndex is read before next,
     * so the position is the index in the list as it stands after earlier removals, which is what
     * RecyclerView expects after each notify: for [A, B, A] removing A reports position 0, then
     * position 1.
     */
    public void removeItem(ScanHistoryItem item) {
        ListIterator<Entry> iterator = this.entries.listIterator();
        while (iterator.hasNext()) {
            int position = iterator.nextIndex();
            Entry entry = iterator.next();
            if (entry.item.pi.equals(item.pi)) {
                iterator.remove();
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Clears every selection first, which also tells the listener nothing is selected, so entering
     * or leaving selection mode always starts empty.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.deselectAll();
        this.selectionMode = selectionMode;
        notifyItemRangeChanged(0, entries.size());
    }

    /**
     * Returns true for an empty list, since no entry fails the check.
     */
    public boolean isAllSelected() {
        for (Entry entry : entries) {
            if (!entry.selected) return false;
        }
        return true;
    }

    public boolean isAnySelected() {
        for (Entry entry : entries) {
            if (entry.selected) return true;
        }
        return false;
    }

    /**
     * Reports true to the listener even when the list is empty and nothing was actually selected.
     */
    public void selectAll() {
        for (Entry entry : entries) {
            entry.selected = true;
        }
        if (selectionChangeListener != null)
            selectionChangeListener.onSelectionChanged(true);
        notifyItemRangeChanged(0, entries.size());
    }

    public void deselectAll() {
        for (Entry entry : entries) {
            entry.selected = false;
        }
        if (selectionChangeListener != null)
            selectionChangeListener.onSelectionChanged(false);
        notifyItemRangeChanged(0, entries.size());
    }

    /**
     * Returns the selected items in list order.
     */
    public List<ScanHistoryItem> getSelectedItems() {
        List<ScanHistoryItem> items = new ArrayList<>();
        for (Entry entry : entries) {
            if (entry.selected) items.add(entry.item);
        }
        return items;
    }

    public int getSelectedItemsCount() {
        int count = 0;
        for (Entry entry : entries) {
            if (entry.selected) ++count;
        }
        return count;
    }

    public interface OnItemClickListener {
        void onItemClick(ScanHistoryItem item);
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged(boolean anySelected);
    }

    /**
     * Pairs an item with its selection flag; the same Entry object is handed to the ViewHolder, so
     * a click there changes the adapter's state directly.
     */
    private static class Entry {
        public final ScanHistoryItem item;
        public boolean selected;

        public Entry(ScanHistoryItem item) {
            this.item = item;
            this.selected = false;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.product_image)
        SimpleDraweeView image;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.product_price_range)
        TextView priceRange;

        @BindView(R.id.product_rating)
        RatingBar rating;

        @BindView(R.id.date)
        TextView date;

        @BindView(R.id.checkbox)
        CheckBox checkbox;

        @BindColor(R.color.ci_primary)
        int primary;

        @BindColor(R.color.background_navigation_drawer_active_item)
        int activeItemBackground;

        /**
         * The layout's original background, captured once so it can be restored after
         * setBackgroundColor has replaced it with the active color.
         */
        private final Drawable selectableItemBackground;
        /**
         * Kept so a rebind can remove a listener still pending from the previous item; without
         * that, a recycled row could load the previous item's image URL.
         */
        private ViewTreeObserver.OnPreDrawListener preDrawListener;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            selectableItemBackground = itemView.getBackground();
        }

        public void setItem(Entry entry, boolean inSelectionMode,
                            OnItemClickListener listener,
                            OnSelectionChangeListener selectionListener) {
            final ScanHistoryItem item = entry.item;

            if (preDrawListener != null) image.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

            title.setText(item.title);

            // Three cases: a price range is shown in the primary color; a missing range on any
            // type other than 2 shows the unpriced text; type 2 hides the field. setTextColor
            // comes after setTextAppearance so the primary color is not replaced by the style.
            if (item.priceRange != null) {
                priceRange.setVisibility(View.VISIBLE);
                priceRange.setTextAppearance(R.style.Text_Small_MediumWeight);
                priceRange.setTextColor(primary);
                priceRange.setText(item.priceRange);
            } else if (item.type != 2) {
                priceRange.setVisibility(View.VISIBLE);
                priceRange.setTextAppearance(R.style.Text_Small_Grey);
                priceRange.setText(R.string.unpriced);
            } else {
                priceRange.setVisibility(View.GONE);
            }

            date.setText(item.getDate(itemView.getResources()));

            if (item.rating != null) {
                rating.setVisibility(View.VISIBLE);
                rating.setRating(item.rating);
            } else {
                rating.setVisibility(View.GONE);
            }

            // The image is made INVISIBLE rather than GONE so it keeps its space and the text does
            // not shift when the checkbox appears.
            if (inSelectionMode) {
                image.setVisibility(View.INVISIBLE);
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setChecked(entry.selected);

                if (entry.selected) {
                    itemView.setBackgroundColor(activeItemBackground);
                } else {
                    itemView.setBackground(selectableItemBackground);
                }

                // The click only flips the flag and notifies; the checkbox and background change
                // when the adapter's callback rebinds this row.
                itemView.setOnClickListener(v -> {
                    entry.selected = !entry.selected;
                    if (selectionListener != null) selectionListener.onSelectionChanged(entry.selected);
                });
            } else {
                // Clears any earlier image so a recycled row never shows the previous item's
                // picture; with an empty imageUrl the placeholder stays.
                image.setImageURI((String) null);
                image.setVisibility(View.VISIBLE);
                checkbox.setVisibility(View.GONE);
                itemView.setBackground(selectableItemBackground);

                if (item.type == 2) {
                    image.getHierarchy().setPlaceholderImage(R.drawable.ic_qr_code_60dp);
                    image.getHierarchy().setFailureImage(R.drawable.ic_qr_code_60dp);
                } else {
                    image.getHierarchy().setPlaceholderImage(new ProductFallbackImage(image.getContext(), false));
                    image.getHierarchy().setFailureImage(new ProductFallbackImage(image.getContext(), false));
                }

                if (!TextUtils.isEmpty(item.imageUrl)) {
                    setupImage(item);
                }

                itemView.setOnClickListener(v -> {
                    if (listener != null) listener.onItemClick(item);
                });
            }
        }

        /**
         * Waits for the pre-draw pass so the view's measured width is known, and the listener
         * removes itself so it runs once. imageUrl is used as a format string that receives the
         * computed width and height, or null for both when the item has no stored dimensions.
         */
        private void setupImage(ScanHistoryItem item) {
            ViewTreeObserver observer = image.getViewTreeObserver();
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    image.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = image.getMeasuredWidth();
                    Point requestedSize = item.imageWidth != null && item.imageHeight != null ?
                            Image.getDimensions(
                                    width, width, item.imageWidth, item.imageHeight) : null;
                    String url = String.format(item.imageUrl,
                            requestedSize != null ? requestedSize.x : null,
                            requestedSize != null ? requestedSize.y : null);
                    image.setImageURI(url);
                    // Returning true lets the current draw go ahead.
                    return true;
                }
            };
            observer.addOnPreDrawListener(preDrawListener);
        }
    }
}
