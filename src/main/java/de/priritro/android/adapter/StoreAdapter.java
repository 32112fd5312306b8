/*
 * Shows stores as grid cells with logo, title, address, distance, a badge and a favorite toggle.
 * getView reuses recycled cells through a ViewHolder kept in the view tag, and fills each cell
 * from its store or blanks it when the item is null. It also logs each store's impression once. A
 * local set of favorite ids picks the heart icon and the tap direction; it starts as a copy of the
 * FavoritesManager ids, success listeners edit it and updateDataSet reloads it. Each holder keeps
 * at most one pending favorite call, which is cancelled on rebind.
 */
package de.priritro.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.ButterKnife;

import com.mirinix.cimTracker.CimTrackerManager;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.activity.StoreActivity;
import de.priritro.android.entity.Store;
import de.priritro.android.entity.StoreResult;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.misc.FavoritesManager;
import de.priritro.android.misc.ImageLoader;
import de.priritro.android.misc.NetworkImageView;
import de.priritro.android.misc.TrackingService;
import de.priritro.android.request.Request;
import de.priritro.android.tracking.GoogleAnalyticsTracker;
import de.priritro.android.tracking.TrackerFactory;
import de.priritro.android.widget.BadgeView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class StoreAdapter extends Adapter<Store> {

    @Nullable
    private final FormattedAddress mAddress;
    private final ImageLoader mImageLoader;
    private final Toast mToast;
    /**
     * Held weakly so the adapter does not keep the activity alive; item clicks and impression
     * tracking skip their work once it has been collected.
     */
    private final WeakReference<Activity> mActivity;
    private final CimTrackerManager mCimTrackerManager;
    private final FavoritesManager mFavoritesManager;
    private final CharSequence mTrackingSource;
    private final GoogleAnalyticsTracker mTracker;
    /**
     * Ids of stores whose impression was already sent; presized for many entries and never
     * cleared, so each store is tracked at most once per adapter.
     */
    private final Set<Long> mTrackedStoreIds;
    /**
     * Working copy of the favorite store ids, replaced by updateDataSet and edited by the add and
     * remove listeners, so icons follow changes without asking FavoritesManager on every row.
     */
    private Set<Long> mFavoriteStoreIds;

    /**
     * These resource fields are filled when the constructor binds this adapter against the
     * activity.
     */
    @BindDrawable(R.drawable.ic_favorite_priritro_red_24dp)
    Drawable mFavorite;
    @BindDrawable(R.drawable.ic_favorite_outline_mj_grey_24dp)
    Drawable mFavoriteOutline;

    @BindDrawable(R.drawable.default_image)
    Drawable mDefaultDrawable;

    @BindString(R.string.store_marked_favorite)
    String mToastFave;
    @BindString(R.string.store_unmarked_favorite)
    String mToastUnfave;
    @BindString(R.string.fav_stores_network_failure)
    String mToastNetworkFailure;

    @BindString(R.string.ga_category_favored)
    String mGaCategoryFave;
    @BindString(R.string.ga_action_favored_add)
    String mGaActionFave;
    @BindString(R.string.ga_action_favored_remove)
    String mGaActionUnfave;

    public StoreAdapter(Activity activity, Request<StoreResult> request) {
        super(activity, request);
        mActivity = new WeakReference<>(activity);

        // Must run before any getView, because rows read the bound drawables and strings.
        ButterKnife.bind(this, activity);

        Marktjagd context = Marktjagd.getContext();
        mImageLoader = context.getImageLoader();
        mTrackedStoreIds = new HashSet<>(1024);
        mFavoritesManager = context.getFavoritesManager();
        mToast = context.getToast();
        mTracker = TrackerFactory.createGoogleAnalyticsTracker(activity);
        mTrackingSource = activity.getTitle();
        // Last known address, may be null; it is only passed on when a favorite is added.
        mAddress = context.getLocationHistory().getLast();
        // Wrapped in a new set so the local edits below do not touch the collection that
        // FavoritesManager returned.
        mFavoriteStoreIds = new HashSet<>(mFavoritesManager.getAllIds(FavoritesManager.Type.STORE));
        mCimTrackerManager = context.getCimTrackerManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // A recycled view already carries its holder as tag; a new view is inflated without
        // attaching to the parent, and its new holder is stored as tag for later reuse.
        if (convertView != null) {
            viewHolder = (ViewHolder) (view = convertView).getTag();
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.grid_item_store, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }

        final Store store = getItem(position);
        // A null item gets a blank cell with the default logo, empty texts, no badge, no favorite
        // button and no click handlers, so nothing of the recycled store stays visible or
        // clickable.
        if (store == null) {
            view.setOnClickListener(null);

            viewHolder.logo.setImage(mImageLoader, null, mDefaultDrawable);
            viewHolder.title.setText(null);
            viewHolder.addressLine1.setText(null);
            viewHolder.addressLine2.setText(null);
            viewHolder.distance.setText(null);
            viewHolder.badge.setVisibility(View.GONE);
            viewHolder.btnFavorite.setVisibility(View.GONE);
            viewHolder.btnFavorite.setOnClickListener(null);
        } else {
            // item click
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    // Opens the store screen with the Store as an extra, but only while the
                    // activity is still alive.
                    Activity activity = mActivity.get();
                    if (activity != null) {
                        Intent intent = new Intent(getContext(), StoreActivity.class);
                        intent.putExtra("store", store);
                        activity.startActivity(intent);
                    }
                }
            });
            // logo
            viewHolder.logo.setImage(mImageLoader, store.getLogo(), mDefaultDrawable);
            // title
            viewHolder.title.setText(store.getTitle());
            // address
            FormattedAddress formattedAddress = store.getFormattedAddress();
            viewHolder.addressLine1.setText(formattedAddress.getAddressLine1());
            String addressLine2 = formattedAddress.getAddressLine2();
            // The second line is hidden when null or empty so it takes no space; otherwise it is
            // made visible again, since a recycled cell may have hidden it.
            if (!TextUtils.isEmpty(addressLine2)) {
                viewHolder.addressLine2.setText(addressLine2);
                viewHolder.addressLine2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.addressLine2.setVisibility(View.GONE);
            }
            // distance
            viewHolder.distance.setText(store.getDistance(getContext().getResources()));
            // badge
            if (!store.hasProducts() && !store.hasBrochures()) {
                // Hidden only when the store has neither products nor brochures.
                viewHolder.badge.setVisibility(View.GONE);
            } else {
                viewHolder.badge.setVisibility(View.VISIBLE);
            }
            // favorite
            viewHolder.btnFavorite.setVisibility(View.VISIBLE);
            // Filled icon when the id is in the local set, outline otherwise; the click listener
            // repeats this check at tap time.
            if (mFavoriteStoreIds.contains(store.getId())) {
                viewHolder.btnFavorite.setImageDrawable(mFavorite);
            } else {
                viewHolder.btnFavorite.setImageDrawable(mFavoriteOutline);
            }
            // A new listener per bind ties the tap to this holder and this store, so a recycled
            // cell acts on the store it now shows.
            viewHolder.btnFavorite.setOnClickListener(new FavoriteOnClickListener(viewHolder, store));

            // tracking
            if (!mTrackedStoreIds.contains(store.getId())) {
                // The id is recorded before the activity check, so a store counts as tracked even
                // when the activity was already gone.
                mTrackedStoreIds.add(store.getId());
                Activity activity = mActivity.get();
                if (activity != null) {
                    TrackingService.trackImpression(activity, store, mTrackingSource, null);
                }
            }
        }
        // Cancels the favorite call left from any earlier bind of this holder and hides its
        // spinner, so a recycled cell shows no progress for another store; this runs on every
        // bind, for null and non-null items alike.
        viewHolder.setCall(null);
        viewHolder.progressFavorite.setVisibility(View.GONE);
        return view;
    }

    /**
     * Reloads the favorite ids and redraws the rows; while the adapter has no items it does
     * nothing and keeps the old set.
     */
    public void updateDataSet() {
        if (!isEmpty()) {
            mFavoriteStoreIds = new HashSet<>(mFavoritesManager.getAllIds(FavoritesManager.Type.STORE));
            notifyDataSetChanged();
        }
    }

    /**
     * Widgets of one grid_item_store cell plus the favorite request currently running for it.
     */
    static final class ViewHolder {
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
        @Bind(R.id.store_btn_favorite)
        ImageButton btnFavorite;
        @Bind(R.id.store_progress_favorite)
        ProgressBar progressFavorite;

        @Nullable
        private FavoritesManager.Call mCall;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Cancels the previous call before storing the new one, so at most one request per holder
         * is outstanding; passing null only cancels.
         */
        public void setCall(@Nullable FavoritesManager.Call call) {
            if (mCall != null) {
                mCall.cancel();
            }
            mCall = call;
        }
    }

    /**
     * Turns a favorite tap into an add or remove call, shows the spinner and sends a CIM click
     * event; the nested listeners complete the toggle when the result arrives.
     */
    private class FavoriteOnClickListener implements View.OnClickListener {

        final ViewHolder mViewHolder;
        final Store mStore;

        FavoriteOnClickListener(ViewHolder viewHolder, Store store) {
            mViewHolder = viewHolder;
            mStore = store;
        }

        @Override
        public void onClick(View v) {
            // for cim tracking
            long companyID = mStore.getCompanyLink().getId();
            // Membership at tap time decides the direction: present means remove with event value
            // "false", absent means add with "true"; Locale.ENGLISH keeps the ids in ASCII digits,
            // e.g. "store_id:42".
            if (mFavoriteStoreIds.contains(mStore.getId())) {
                mViewHolder.setCall(mFavoritesManager.remove(mStore, new RemoveListener()));
                mCimTrackerManager.getEventClient().trackEvent(
                        "STORE_FAVORITE",
                        "CLICK",
                        "false",
                        String.format(Locale.ENGLISH, "store_id:%d", mStore.getId()),
                        String.format(Locale.ENGLISH, "company_id:%d", companyID),
                        false
                );
            } else {
                // Adding also passes the last known address, which may be null.
                mViewHolder.setCall(mFavoritesManager.add(mStore, new AddListener(), mAddress));
                mCimTrackerManager.getEventClient().trackEvent(
                        "STORE_FAVORITE",
                        "CLICK",
                        "true",
                        String.format(Locale.ENGLISH, "store_id:%d", mStore.getId()),
                        String.format(Locale.ENGLISH, "company_id:%d", companyID),
                        false
                );
            }
            // Shown once the call has started; the listener hides it again when the result
            // arrives.
            mViewHolder.progressFavorite.setVisibility(View.VISIBLE);
        }

        /**
         * On success marks the store locally, fills the icon and logs a GA event labelled
         * "storeId, companyId", e.g. "42, 7"; on failure only the network error text is set.
         * Either way the spinner is hidden and the shared toast shows its new text.
         */
        class AddListener implements FavoritesManager.Listener {

            @Override
            public void onResult(boolean success) {
                if (success) {
                    mFavoriteStoreIds.add(mStore.getId());
                    mViewHolder.btnFavorite.setImageDrawable(mFavorite);
                    mTracker.trackEvent(mGaCategoryFave, mGaActionFave,
                            mStore.getId() + ", " + mStore.getCompanyLink().getId());
                    mToast.setText(mToastFave);
                } else {
                    mToast.setText(mToastNetworkFailure);
                }
                mViewHolder.progressFavorite.setVisibility(View.GONE);
                mToast.show();
            }
        }

        /**
         * Mirrors AddListener for removal: on success it drops the id and shows the outline icon,
         * and on failure the set and icon stay unchanged.
         */
        class RemoveListener implements FavoritesManager.Listener {

            @Override
            public void onResult(boolean success) {
                if (success) {
                    mFavoriteStoreIds.remove(mStore.getId());
                    mViewHolder.btnFavorite.setImageDrawable(mFavoriteOutline);
                    mTracker.trackEvent(mGaCategoryFave, mGaActionUnfave,
                            mStore.getId() + ", " + mStore.getCompanyLink().getId());
                    mToast.setText(mToastUnfave);
                } else {
                    mToast.setText(mToastNetworkFailure);
                }
                mViewHolder.progressFavorite.setVisibility(View.GONE);
                mToast.show();
            }
        }
    }
}
