/*
 * Shows the user's favorite stores as RecyclerView rows and lets each row be unfavorited with an
 * undo step. updateDataSet reads the favorite store ids and fetches those stores sorted by title.
 * It then stores the list and the ids that have new offers, and redraws. Tapping a row's favorite
 * button removes the store from favorites and marks it as the single pending store in mUndoStore,
 * and the row cross-fades to an undo view whose button re-adds it. The pending row stays listed
 * until completePendingRemoval drops it, which also happens when another store is unfavorited.
 */
package de.priritro.android.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindDrawable;
import butterknife.BindInt;
import butterknife.ButterKnife;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.activity.StoreActivity;
import de.priritro.android.api.Client;
import de.priritro.android.api.DefaultErrorListener;
import de.priritro.android.api.parameter.Geo;
import de.priritro.android.api.parameter.Id;
import de.priritro.android.api.parameter.Limit;
import de.priritro.android.api.parameter.NullParameter;
import de.priritro.android.api.parameter.Sort;
import de.priritro.android.entity.ModelPathMapper;
import de.priritro.android.entity.Store;
import de.priritro.android.entity.StoreResult;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.misc.FavoritesManager;
import de.priritro.android.misc.ImageLoader;
import de.priritro.android.misc.NetworkImageView;
import de.priritro.android.misc.TrackingService;
import de.priritro.android.tracking.GoogleAnalyticsTracker;
import de.priritro.android.tracking.TrackerFactory;
import de.priritro.android.widget.BadgeView;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FavoriteStoreListAdapter extends RecyclerView.Adapter<FavoriteStoreListAdapter.ViewHolder> {
    private final Activity mActivity;
    private final FavoritesManager mFavoritesManager;
    private final GoogleAnalyticsTracker mGATracker;
    private final ImageLoader mImageLoader;

    private final Toast mToast;
    /**
     * The last location known at construction, possibly null. It is sent with the store when an
     * undo re-adds it.
     */
    @Nullable
    private final FormattedAddress mAddress;
    /**
     * Ids already reported as impressions, so each store is tracked at most once per adapter
     * instance, however often its row is rebound.
     */
    private final Set<Long> mTrackedStoreIds = new HashSet<>();
    /**
     * Null while there are no favorites or before the first response arrives; getItemCount then
     * reports zero rows.
     */
    private List<Store> mStores;
    // Store already removed from favorites but still shown with its undo view
    private Store mUndoStore;

    /**
     * Package-private so the binder class can assign it. ButterKnife.bind in the constructor fills
     * these three fields from the activity's resources.
     */
    @BindDrawable(R.drawable.default_image)
    Drawable mDefaultDrawable;
    @BindDrawable(R.drawable.ic_favorite_priritro_red_24dp)
    Drawable mFavoriteFullDrawable;
    @BindInt(android.R.integer.config_shortAnimTime)
    int mShortAnimTime;
    /**
     * Ids of stores with new offers, refreshed with each loaded list. It stays null until then,
     * which hides every badge.
     */
    private Set<Long> mStoresWithNewOffers;

    public FavoriteStoreListAdapter(final Activity activity, final Toast toast) {
        ButterKnife.bind(this, activity);

        mImageLoader = Marktjagd.getContext().getImageLoader();

        mActivity = activity;
        mToast = toast;
        mFavoritesManager = Marktjagd.getContext().getFavoritesManager();

        mGATracker = TrackerFactory.createGoogleAnalyticsTracker(mActivity);

        mAddress = Marktjagd.getContext().getLocationHistory().getLast();

        // getItemId returns the store id, which lets RecyclerView match rows across
        // notifyDataSetChanged.
        setHasStableIds(true);
        updateDataSet();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(mActivity).inflate(R.layout.grid_item_fav_store, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final Store store = mStores.get(position);

        // A null entry becomes an empty row with the default logo and no click handlers, so
        // listeners left on a recycled holder can't act on another store.
        if (store == null) {
            viewHolder.logo.setImage(mImageLoader, null, mDefaultDrawable);

            viewHolder.title.setText(null);
            viewHolder.addressLine1.setText(null);
            viewHolder.addressLine2.setText(null);

            viewHolder.badge.setVisibility(View.GONE);

            viewHolder.viewMain.setOnClickListener(null);
            viewHolder.btnFavorite.setOnClickListener(null);
            viewHolder.btnUndo.setOnClickListener(null);
        } else {
            viewHolder.logo.setImage(mImageLoader, store.getLogo(), mDefaultDrawable);

            viewHolder.title.setText(store.getTitle());

            final FormattedAddress address = store.getFormattedAddress();

            viewHolder.addressLine1.setText(address.getAddressLine1());

            final String addressLine2 = address.getAddressLine2();

            if (!TextUtils.isEmpty(addressLine2)) {
                viewHolder.addressLine2.setText(addressLine2);

                viewHolder.addressLine2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.addressLine2.setVisibility(View.GONE);
            }

            viewHolder.distance.setText(store.getDistance(mActivity.getResources()));

            // Example: with new-offer ids {7, 9}, store 9 shows the "new" badge and store 8 hides
            // it.
            if (mStoresWithNewOffers != null && mStoresWithNewOffers.contains(store.getId())) {
                viewHolder.badge.setText(R.string.badge_new);
                viewHolder.badge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.badge.setVisibility(View.GONE);
            }

            // A recycled holder may still show the undo view or a faded main view from an earlier
            // removal, so both are set here from the pending state of this store.
            final boolean pending = store == mUndoStore;

            // Pending is decided by reference rather than equals, so only the same Store object
            // that was unfavorited matches. Alpha is reset because an earlier fade may have left
            // it at 0.
            viewHolder.viewUndo.setVisibility(pending ? View.VISIBLE : View.GONE);
            viewHolder.viewUndo.setAlpha(1);

            // INVISIBLE keeps the main view's space in the layout, the same state crossFadeToUndo
            // leaves behind.
            viewHolder.viewMain.setVisibility(pending ? View.INVISIBLE : View.VISIBLE);
            viewHolder.viewMain.setOnClickListener(new MainOnClickListener(store));
            viewHolder.viewMain.setAlpha(pending ? 0 : 1);

            viewHolder.btnFavorite.setImageDrawable(mFavoriteFullDrawable);
            viewHolder.btnFavorite.setOnClickListener(new FavoriteOnClickListener(store, viewHolder));

            viewHolder.btnUndo.setOnClickListener(new UndoOnClickListener(store, viewHolder));

            // Example: binding store 5 the first time records 5 and sends one impression; later
            // rebinds of store 5 send none.
            if (!mTrackedStoreIds.contains(store.getId())) {
                mTrackedStoreIds.add(store.getId());

                TrackingService.trackImpression(mActivity, store, mActivity.getTitle(), null);
            }
        }

        // Runs for null and non-null entries alike. It cancels any favorites call the holder still
        // tracks from an earlier binding and hides its spinner, so a recycled row starts idle.
        viewHolder.setCall(null);
        viewHolder.progressFavorite.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mStores != null ? mStores.size() : 0;
    }

    @Override
    public long getItemId(final int position) {
        final Store store = mStores.get(position);

        return store != null ? store.getId() : RecyclerView.NO_ID;
    }

    public void updateDataSet() {
        final Marktjagd app = Marktjagd.getContext();
        final Set<Long> storeIds = app.getFavoritesManager().getAllIds(FavoritesManager.Type.STORE);

        // With no favorites there is nothing to request, so the list is cleared at once without
        // calling the client.
        if (storeIds.isEmpty()) {
            mStores = null;

            notifyDataSetChanged();
        } else {
            final FormattedAddress address = app.getLocationHistory().getLast();
            // Without a known location, NullParameter takes the place of the geo filter.
            final Client.Parameter parameter = address != null ? new Geo(address.getLatitude(), address.getLongitude(), 1000) : new NullParameter();

            // Requests only the favorite ids, with Limit(0, 1000) and sorted by title. onResponse
            // is the only place mStores is replaced, so a failed request leaves the current list
            // as it was.
            new Client<>(StoreResult.class, new ModelPathMapper()).getAll(new Client.Listener<StoreResult>() {
                @Override
                public void onResponse(final StoreResult response) {
                    mStores = response.getStores();
                    mStoresWithNewOffers = mFavoritesManager.getAllIdsWithNewOffers();

                    notifyDataSetChanged();
                }
            }, new DefaultErrorListener(FavoriteStoreListAdapter.class), new Id(storeIds.toArray(new Long[storeIds.size()])), new Limit(0, 1000), new Sort("title"), parameter);
        }
    }

    public void completePendingRemoval() {
        if (mUndoStore != null) {
            // If the list was cleared or no longer holds the pending store, nothing is removed,
            // but the pending mark is still dropped.
            final int index = mStores != null ? mStores.indexOf(mUndoStore) : -1;

            if (index >= 0) {
                mStores.remove(index);
                // notifyItemRemoved animates just this row out and shifts the rows below, instead
                // of redrawing the whole list.
                notifyItemRemoved(index);
            }
            mUndoStore = null;
        }
    }

    /**
     * Fades the undo view in over the main view for the short animation time. The main view ends
     * INVISIBLE at alpha 0, matching what onBindViewHolder sets for a pending store.
     */
    private void crossFadeToUndo(final ViewHolder viewHolder) {
        viewHolder.viewUndo.setAlpha(0);
        viewHolder.viewUndo.setVisibility(View.VISIBLE);
        // setListener(null) clears the listener that an earlier crossFadeToMain left on this
        // view's animator, which would otherwise set the view GONE when this fade-in ends.
        viewHolder.viewUndo.animate().alpha(1).setDuration(mShortAnimTime).setListener(null);
        viewHolder.viewMain.animate().alpha(0).setDuration(mShortAnimTime).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                viewHolder.viewMain.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void crossFadeToMain(final ViewHolder viewHolder) {
        viewHolder.viewMain.setAlpha(0);
        viewHolder.viewMain.setVisibility(View.VISIBLE);
        // Same listener reset as in crossFadeToUndo, so a stale end callback can't hide the main
        // view after it fades in.
        viewHolder.viewMain.animate().alpha(1).setDuration(mShortAnimTime).setListener(null);
        viewHolder.viewUndo.animate().alpha(0).setDuration(mShortAnimTime).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                viewHolder.viewUndo.setVisibility(View.GONE);
            }
        });
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.store_logo)
        NetworkImageView logo;
        @Bind(R.id.store_title)
        TextView title;
        @Bind(R.id.store_address_line_1)
        TextView addressLine1;
        @Bind(R.id.store_address_line_2)
        TextView addressLine2;
        @Bind(R.id.store_distance)
        TextView distance;

        @Bind(R.id.store_badge)
        BadgeView badge;

        @Bind(R.id.store_view_main)
        View viewMain;
        @Bind(R.id.store_view_undo)
        View viewUndo;

        @Bind(R.id.store_btn_favorite)
        ImageButton btnFavorite;
        @Bind(R.id.store_progress_favorite)
        ProgressBar progressFavorite;
        @Bind(R.id.store_btn_undo)
        Button btnUndo;

        @Nullable
        private FavoritesManager.Call mCall;

        ViewHolder(final View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        /**
         * The previous call is cancelled before it is replaced, so at most one add or remove runs
         * per row; passing null only cancels.
         */
        public void setCall(@Nullable final FavoritesManager.Call call) {
            if (mCall != null) {
                mCall.cancel();
            }

            mCall = call;
        }
    }

    /**
     * Re-adds the pending store from the undo button; no spinner is shown for this call.
     */
    private class UndoOnClickListener implements View.OnClickListener {
        final Store mStore;
        final ViewHolder mViewHolder;

        UndoOnClickListener(final Store store, final ViewHolder viewHolder) {
            mStore = store;
            mViewHolder = viewHolder;
        }

        @Override
        public void onClick(final View view) {
            mViewHolder.setCall(mFavoritesManager.add(mStore, new AddListener(), mAddress));
        }

        class AddListener implements FavoritesManager.Listener {
            @Override
            public void onResult(final boolean success) {
                // On success the store is no longer pending and the row fades back. On failure it
                // stays pending with the undo view shown, and a toast reports the network failure.
                if (success) {
                    mUndoStore = null;

                    crossFadeToMain(mViewHolder);
                } else {
                    mToast.setText(R.string.fav_stores_network_failure);
                    mToast.show();
                }
            }
        }
    }

    private class FavoriteOnClickListener implements View.OnClickListener {
        final Store mStore;
        final ViewHolder mViewHolder;

        FavoriteOnClickListener(final Store store, final ViewHolder viewHolder) {
            mStore = store;
            mViewHolder = viewHolder;
        }

        @Override
        public void onClick(final View view) {
            // The label is the store id and the company link id joined by a comma; for example,
            // store 12 with company link id 3 gives "12, 3".
            mGATracker.trackEvent(
                    mActivity.getString(R.string.ga_category_favored),
                    mActivity.getString(R.string.ga_action_favored_remove),
                    mStore.getId() + ", " + mStore.getCompanyLink().getId());

            // Finalizes any earlier pending store first, so only one undo row exists at a time.
            // This must run before mUndoStore is set, or the store just tapped would be dropped
            // from the list at once.
            completePendingRemoval();

            mUndoStore = mStore;
            mViewHolder.progressFavorite.setVisibility(View.VISIBLE);
            mViewHolder.setCall(mFavoritesManager.remove(mStore, new RemoveListener()));
        }

        class RemoveListener implements FavoritesManager.Listener {
            @Override
            public void onResult(final boolean success) {
                // On failure the store was never removed, so the pending mark is cleared and the
                // main view stays. The spinner is hidden in both cases.
                if (success) {
                    crossFadeToUndo(mViewHolder);
                } else {
                    mUndoStore = null;

                    mToast.setText(R.string.fav_stores_network_failure);
                    mToast.show();
                }

                mViewHolder.progressFavorite.setVisibility(View.GONE);
            }
        }
    }

    private class MainOnClickListener implements View.OnClickListener {
        final Store mStore;

        MainOnClickListener(final Store store) {
            mStore = store;
        }

        @Override
        public void onClick(final View view) {
            final Date now = new Date();

            // Visit and check share one timestamp, and the new-offer count is reset to zero. The
            // badge reads mStoresWithNewOffers, which changes only on the next updateDataSet.
            mFavoritesManager.setVisitedAt(mStore.getId(), now);
            mFavoritesManager.setCheckedAt(mStore.getId(), now);
            mFavoritesManager.setNewOffersCount(mStore.getId(), 0L);

            final Intent intent = new Intent(mActivity, StoreActivity.class);

            // Passing the store whole under the key "store" requires Store to be Parcelable or
            // Serializable.
            intent.putExtra("store", mStore);

            mActivity.startActivity(intent);
        }
    }
}
