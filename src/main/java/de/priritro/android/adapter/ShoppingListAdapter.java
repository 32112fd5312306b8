/*
 * Shows the user's saved favorite offers as cards in a RecyclerView. Each card shows live data
 * when the backend still knows the offer, and a greyed-out, badged card when it does not. The
 * constructor calls updateDataSet, which reads the favorites from a content provider on a
 * background thread and passes them to postExecuteDatabaseAccess on the UI thread. That method
 * replaces mFavoriteOffers, redraws, and sends up to two Client requests whose shared listener
 * fills mOffers and redraws again. Deleting from a card's popup menu removes the row in the
 * background and then runs updateDataSet again, so the whole cycle repeats.
 */
package de.priritro.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.activity.ProductActivity;
import de.priritro.android.api.Client;
import de.priritro.android.api.DefaultErrorListener;
import de.priritro.android.api.parameter.BrochureId;
import de.priritro.android.api.parameter.Geo;
import de.priritro.android.api.parameter.Limit;
import de.priritro.android.api.parameter.NullParameter;
import de.priritro.android.api.parameter.ProductId;
import de.priritro.android.api.parameter.WithStore;
import de.priritro.android.brochure2.Brochure2Activity;
import de.priritro.android.entity.Brochure;
import de.priritro.android.entity.Image;
import de.priritro.android.entity.ModelPathMapper;
import de.priritro.android.entity.Offer;
import de.priritro.android.entity.OfferResult;
import de.priritro.android.entity.Product;
import de.priritro.android.entity.Store;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.misc.ShoppingListHelper;
import de.priritro.android.provider.MarktjagdContract;
import de.priritro.android.storage.FavoriteOffer;
import de.priritro.android.tracking.GoogleAnalyticsTracker;
import de.priritro.android.tracking.TrackerFactory;
import de.priritro.android.widget.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ShoppingListAdapter shows the favorite offers of the shopping list. Favorite offers that
 * cannot be found on the backend anymore are faded out with the badge "expired". Every item
 * has an option menu for deleting.
 */
public final class ShoppingListAdapter extends RecyclerView.Adapter<ShoppingListAdapter.ViewHolder> {

    /**
     * Used to inflate layouts, read strings and colors, query the content resolver, start
     * activities and create Picasso requests.
     */
    private final Context mContext;
    /**
     * Favorites in cursor order; adapter position i is index i here. Each reload clears and
     * refills it rather than replacing the object.
     */
    private final List<FavoriteOffer> mFavoriteOffers;
    /**
     * Backend offer matched to each favorite. A favorite with no entry is drawn as expired. Only
     * the response listener writes to it, and this class only adds entries.
     */
    private final Map<FavoriteOffer, Offer> mOffers;
    private final Drawable mDefaultDrawable;
    /**
     * Last known location; when null, both backend requests are sent without geo and store
     * parameters.
     */
    @Nullable
    private final FormattedAddress mAddress;
    private final GoogleAnalyticsTracker mTracker;

    /**
     * @param context A valid {@link Context}.
     */
    public ShoppingListAdapter(Context context) {
        super();
        mContext = context;
        mTracker = TrackerFactory.createGoogleAnalyticsTracker(context);
        mFavoriteOffers = new ArrayList<>();
        mOffers = new HashMap<>();
        mDefaultDrawable = ContextCompat.getDrawable(context, R.drawable.default_image);
        // Read once, so later location changes do not affect requests made by this adapter
        // instance.
        mAddress = Marktjagd.getContext().getLocationHistory().getLast();
        // The load is asynchronous, so getItemCount returns 0 until onPostExecute delivers the
        // rows.
        updateDataSet();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View itemView = LayoutInflater.from(mContext).inflate(
                R.layout.grid_item_offer_cardview, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final FavoriteOffer favoriteOffer = mFavoriteOffers.get(i);
        // Null both before the backend response arrives and when no offer of the matching type
        // came back; either way the expired look is drawn.
        final Offer offer = mOffers.get(favoriteOffer);

        if (offer != null) {
            // The listener factories throw IllegalArgumentException on a type mismatch. The merge
            // step stores only Brochure offers for favorites with a page and only Product offers
            // otherwise, so the chosen factory always gets the type it expects.
            if (favoriteOffer.hasBrochurePage()) {
                viewHolder.itemView.setOnClickListener(createBrochureOnClickListener(offer,
                        favoriteOffer.getBrochurePage()));
            } else {
                viewHolder.itemView.setOnClickListener(createProductOnClickListener(offer));
            }
            // Views are recycled, so each branch resets the same state (click listener, enabled
            // flag, overlay, badge, store texts). Without this, an expired card's overlay or
            // disabled state would leak into a live card bound to the same holder.
            viewHolder.itemView.setEnabled(true);

            viewHolder.title.setText(offer.getTitle());
            viewHolder.layerInactive.setVisibility(View.GONE);
            OfferAdapterHelper.initBadge(viewHolder.badge, offer);

            final Store store = offer.getStore();
            if (store != null) {
                viewHolder.storeTitle.setText(store.getTitle());
                viewHolder.storeCity.setText(store.getAddress().getCity());
                viewHolder.storeDistance.setText(store.getDistance(mContext.getResources()));
            } else {
                // Without store data, the title saved with the favorite is shown with a generic
                // fallback city and no distance.
                viewHolder.storeTitle.setText(favoriteOffer.getStoreTitle());
                viewHolder.storeCity.setText(mContext.getString(R.string.store_global_fallback));
                viewHolder.storeDistance.setText(null);
            }
        } else {
            viewHolder.itemView.setOnClickListener(null);
            viewHolder.itemView.setEnabled(false);
            viewHolder.title.setText(favoriteOffer.getTitle());
            viewHolder.layerInactive.setVisibility(View.VISIBLE);
            viewHolder.badge.setBadgeColor(
                    ContextCompat.getColor(mContext, R.color.marktjagd_ci_orange));
            viewHolder.badge.setText(R.string.badge_expired);
            viewHolder.badge.setVisibility(View.VISIBLE);
            viewHolder.storeTitle.setText(favoriteOffer.getStoreTitle());
            viewHolder.storeCity.setText(null);
            viewHolder.storeDistance.setText(null);
        }

        // The image comes from the stored favorite, not from the backend, so expired cards still
        // show their picture.
        final FavoriteOffer.Image favImg = favoriteOffer.getImage();
        if (favImg != null) {
            final Image image = new Image(favImg.mUrl, favImg.mId, favImg.mWidth, favImg.mHeight,
                    favImg.mType);
            setupPicassoImageView(viewHolder.logo, image);
        } else {
            // Load the default if no image is given.
            Picasso.with(mContext).cancelRequest(viewHolder.logo);
            viewHolder.logo.setTag(null);
            viewHolder.logo.setImageDrawable(mDefaultDrawable);
        }

        // A new listener per bind captures the favorite currently shown, so the menu acts on the
        // right row after recycling.
        viewHolder.popupMenu.setOnClickListener(new OnPopupButtonClickListener(favoriteOffer));
    }

    @Override
    public int getItemCount() {
        return mFavoriteOffers.size();
    }

    /**
     * This method fires an async task to read the favorite offers from the database and then
     * update the adapters data set in the UI thread. After that the services queries give additional information about the given favorite offers.
     * If favorite offers cannot be found on the backend they are marked as expired.
     */
    public void updateDataSet() {
        // Read all favorite offers on a background thread.
        new AsyncTask<Void, Void, List<FavoriteOffer>>() {

            @Override
            protected List<FavoriteOffer> doInBackground(Void... params) {
                final List<FavoriteOffer> list = new ArrayList<>();

                final Uri uri = MarktjagdContract.FavoriteOffer.CONTENT_URI;
                // The cursor is read by index below, so this order must match getLong(0) through
                // getInt(8); reordering the array would silently shift the fields.
                final String[] projection = {
                        "id",
                        "title",
                        "store_title",
                        "image_url",
                        "image_id",
                        "image_width",
                        "image_height",
                        "image_type",
                        "brochure_page"
                };
                final Cursor cursor = mContext.getContentResolver()
                        .query(uri, projection, null, null, null);
                try {
                    if (cursor != null && cursor.getCount() != 0) {
                        while (cursor.moveToNext()) {
                            // Column 3 null means no stored image; otherwise columns 3 to 7 build
                            // the image. Column 8 is the brochure page that later separates
                            // brochure favorites from product favorites.
                            FavoriteOffer favoriteOffer = new FavoriteOffer(
                                    cursor.getLong(0),
                                    cursor.getString(1),
                                    cursor.getString(2),
                                    cursor.isNull(3) ? null : new FavoriteOffer.Image(cursor.getString(3), cursor.getLong(4),
                                            cursor.getInt(5), cursor.getInt(6), cursor.getString(7)),
                                    cursor.getInt(8));
                            list.add(favoriteOffer);
                        }
                    }
                } finally {
                    // Closing in finally releases the cursor even if reading a row throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return list;
            }

            @Override
            protected void onPostExecute(List<FavoriteOffer> list) {
                // onPostExecute runs on the UI thread, which is where the adapter's list may be
                // changed and observers notified.
                postExecuteDatabaseAccess(list);
            }

        }.execute();
    }

    /**
     * The analytics label is the company id and the offer id joined by a colon. For example,
     * company 7 and offer 42 give "7:42". The click then opens ProductActivity with only the
     * product id as an extra.
     */
    private View.OnClickListener createProductOnClickListener(final Offer product) {
        if (!(product instanceof Product)) {
            throw new IllegalArgumentException();
        }
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GoogleAnalytics:
                mTracker.trackEvent(mContext.getString(R.string.ga_category_shopping_list),
                        mContext.getString(R.string.ga_action_shopping_list_product_click),
                        product.getCompanyLink().getId() + ":" + product.getId());
                // Open ProductActivity with the given product.
                Intent intent = new Intent(mContext, ProductActivity.class);
                intent.putExtra("product_id", product.getId());
                mContext.startActivity(intent);
            }
        };
    }

    /**
     * Unlike the product case, the whole brochure object is put into the intent together with the
     * saved page, so Brochure2Activity opens at that page.
     */
    private View.OnClickListener createBrochureOnClickListener(final Offer brochure,
            final int brochurePage) {
        if (!(brochure instanceof Brochure)) {
            throw new IllegalArgumentException();
        }
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GoogleAnalytics:
                mTracker.trackEvent(mContext.getString(R.string.ga_category_shopping_list),
                        mContext.getString(R.string.ga_action_shopping_list_brochure_click),
                        brochure.getCompanyLink().getId() + ":" + brochure.getId());
                // Open Brochure2Activity with the given brochure at the given page.
                final Intent intent = new Intent(mContext, Brochure2Activity.class);
                intent.putExtra("brochure", brochure);
                intent.putExtra("start_page", brochurePage);
                mContext.startActivity(intent);
            }
        };
    }

    /**
     * Updating the list and notifying before any request goes out shows the cards right away,
     * drawn as expired until matching offers arrive.
     */
    private void postExecuteDatabaseAccess(List<FavoriteOffer> list) {
        mFavoriteOffers.clear();
        mFavoriteOffers.addAll(list);
        notifyDataSetChanged();
        if (!mFavoriteOffers.isEmpty()) {
            // Sets remove duplicate ids. For example, favorites 5 with page 2, 9 without page and
            // 5 with page 4 give brochureIds {5} and productIds {9}, and one request of each kind.
            final Set<Long> brochureIds = new HashSet<>();
            final Set<Long> productIds = new HashSet<>();
            for (FavoriteOffer favoriteOffer : mFavoriteOffers) {
                if (favoriteOffer.hasBrochurePage()) {
                    brochureIds.add(favoriteOffer.getId());
                } else {
                    productIds.add(favoriteOffer.getId());
                }
            }
            // Both requests share this listener, and each response merges only into favorites
            // whose id and kind match. A product and a brochure that share id 12 therefore stay
            // apart. The scan compares every favorite with every returned offer.
            final Client.Listener<OfferResult> listener = new Client.Listener<OfferResult>() {
                @Override
                public void onResponse(OfferResult result) {
                    final List<Offer> offers = result.getOffers();
                    // Merge results from service with existing favorite offers.
                    for (FavoriteOffer favoriteOffer : mFavoriteOffers) {
                        for (Offer offer : offers) {
                            if (favoriteOffer.getId() == offer.getId()) {
                                if (favoriteOffer.hasBrochurePage()) {
                                    if (offer instanceof Brochure) {
                                        mOffers.put(favoriteOffer, offer);
                                    }
                                } else {
                                    if (offer instanceof Product) {
                                        mOffers.put(favoriteOffer, offer);
                                    }
                                }
                            }
                        }
                    }
                    // Rebinds all rows so the newly matched favorites switch from the expired look
                    // to live cards.
                    notifyDataSetChanged();
                }
            };
            final Client.ErrorListener errorListener = new DefaultErrorListener(getClass());
            final Client<OfferResult> client = new Client<>(OfferResult.class,
                    new ModelPathMapper());
            final Client.Parameter limit = new Limit(0, 1000);
            final Client.Parameter geo, withStore;
            // With an address, both requests carry the coordinates and ask for store data, which
            // fills the store texts in onBindViewHolder. Without one, NullParameter fills both
            // slots.
            if (mAddress != null) {
                geo = new Geo(mAddress.getLatitude(), mAddress.getLongitude(), -1);
                withStore = new WithStore(true);
            } else {
                geo = new NullParameter();
                withStore = new NullParameter();
            }
            // Requests go out only for non-empty sets, so a reload sends zero, one or two calls.
            if (!brochureIds.isEmpty()) {
                client.getAll(listener, errorListener,
                        limit,
                        new BrochureId(brochureIds.toArray(new Long[brochureIds.size()])),
                        geo,
                        withStore);
            }
            if (!productIds.isEmpty()) {
                client.getAll(listener, errorListener,
                        limit,
                        new ProductId(productIds.toArray(new Long[productIds.size()])),
                        geo,
                        withStore);
            }
        }
    }

    /**
     * Loading waits for the first pre-draw, when the view is measured, and the listener removes
     * itself so it runs only once. If the holder was rebound in the meantime, the tag no longer
     * holds this image and nothing is loaded. For example, a measured width of 320 requests a 320
     * by 320 image and sets a minimum height of 320, giving a square card.
     */
    private void setupPicassoImageView(final ImageView imageView, final Image image) {
        imageView.setTag(image);
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                if (imageView.getTag() != image) {
                    return true;
                }
                // Get the dimensions of the view and adjust the image dimensions properly
                int finalWidth = imageView.getMeasuredWidth();
                imageView.setMinimumHeight(finalWidth);
                Picasso.with(mContext)
                        .load(image.getUrl(finalWidth, finalWidth))
                        .error(mDefaultDrawable)
                        .into(imageView);
                // Returning true lets the pending drawing pass go ahead.
                return true;
            }
        });
    }

    /**
     * Builds a fresh popup from the shopping-list menu resource on each click, acting on the
     * favorite captured when the row was bound.
     */
    private class OnPopupButtonClickListener implements View.OnClickListener {

        private final FavoriteOffer mFavoriteOffer;

        public OnPopupButtonClickListener(FavoriteOffer favoriteOffer) {
            mFavoriteOffer = favoriteOffer;
        }

        @Override
        public void onClick(View view) {
            final PopupMenu popupMenu = new PopupMenu(mContext, view);
            final MenuInflater menuInflater = popupMenu.getMenuInflater();
            menuInflater.inflate(R.menu.popup_offer_shopping_list, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new OnPopupMenuItemClickListener(mFavoriteOffer));
            popupMenu.show();
        }
    }

    private class OnPopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        private final FavoriteOffer mFavoriteOffer;

        private OnPopupMenuItemClickListener(FavoriteOffer favoriteOffer) {
            mFavoriteOffer = favoriteOffer;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Only delete is handled and reported as consumed; any other item returns false so it
            // is not treated as handled.
            switch (menuItem.getItemId()) {
                case R.id.action_delete:
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // Runs off the UI thread, while the tracking, toast and reload after
                            // it run in onPostExecute on the UI thread.
                            ShoppingListHelper helper = new ShoppingListHelper(mContext);
                            helper.delete(mFavoriteOffer);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // GoogleAnalytics:
                            String action;
                            // The analytics action depends on whether a brochure or a product was
                            // removed, and the label is the favorite's id.
                            if (mFavoriteOffer.hasBrochurePage()) {
                                action = mContext.getString(
                                        R.string.ga_action_shopping_list_brochure_remove);
                            } else {
                                action = mContext.getString(
                                        R.string.ga_action_shopping_list_product_remove);
                            }
                            mTracker.trackEvent(
                                    mContext.getString(R.string.ga_category_shopping_list),
                                    action,
                                    String.valueOf(mFavoriteOffer.getId()));
                            int resToast = R.string.shopping_list_toast_unmarked;
                            Toast.makeText(mContext, resToast, Toast.LENGTH_SHORT).show();

                            // Reloads everything from the database and sends the backend requests
                            // again, so the deleted row disappears.
                            updateDataSet();
                        }
                    };
                    task.execute();
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Looks up the card's child views once per inflated card so binding does not search the view
     * tree again. The casts assume the layout's views have these types.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView logo;
        public final TextView title, storeTitle, storeCity, storeDistance;
        public final View layerInactive;
        public final BadgeView badge;
        public final ImageButton popupMenu;

        public ViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.offer_image);
            title = (TextView) itemView.findViewById(R.id.offer_title);
            storeTitle = (TextView) itemView.findViewById(R.id.store_title);
            storeCity = (TextView) itemView.findViewById(R.id.store_city);
            storeDistance = (TextView) itemView.findViewById(R.id.store_distance);
            layerInactive = itemView.findViewById(R.id.offer_layer_inactive);
            badge = (BadgeView) itemView.findViewById(R.id.offer_badge);
            popupMenu = (ImageButton) itemView.findViewById(R.id.offer_popup_menu);
        }
    }
}
