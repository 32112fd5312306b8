/*
 * Fills grid cells with offers from a request-backed adapter: each cell shows an image, title,
 * store details and a badge, and a tap opens a product or brochure screen. getView reuses a
 * ViewHolder kept in the cell's tag and cancels any company lookup still pending for the cell
 * before it binds the offer. Products and brochures differ in click target, image choice and
 * impression tracking. Images load through Picasso only after the cell is measured. When an offer
 * has no store, a company request fills in the store title later through a weakly held holder, and
 * impressions are tracked once per offer in a set shared by all cells.
 */
package de.priritro.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.squareup.picasso.Picasso;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.activity.ProductActivity;
import de.priritro.android.brochure2.Brochure2Activity;
import de.priritro.android.entity.Brochure;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.Image;
import de.priritro.android.entity.Offer;
import de.priritro.android.entity.OfferResult;
import de.priritro.android.entity.Product;
import de.priritro.android.entity.Store;
import de.priritro.android.misc.TrackingService;
import de.priritro.android.request.Request;
import de.priritro.android.restclient.CompanyRequest;
import de.priritro.android.restclient.ErrorListener;
import de.priritro.android.widget.BadgeView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Shows offers in a grid. Use {@link android.widget.GridView#setAdapter(android.widget.ListAdapter)}}
 * to set this adapter on a {@link android.widget.GridView}.
 */
public final class OfferAdapter extends Adapter<Offer> {

    /**
     * Held weakly so cells and their click listeners do not keep the activity alive; each use
     * checks get() for null and then does nothing.
     */
    private final WeakReference<Activity> mActivity;

    /**
     * Shown when an offer has no image, and used as Picasso's error image.
     */
    private final Drawable mDefaultDrawable;

    /**
     * Activity title read once at construction and passed as the source to every impression
     * tracking call.
     */
    private final CharSequence mTrackingSource;

    /**
     * Offers whose impression was already tracked, so that redrawing or recycling a cell does not
     * track the same offer again.
     */
    private final Set<Offer> mTrackedOffers;

    public OfferAdapter(Activity activity, Request<OfferResult> request) {
        super(activity, request);
        mActivity = new WeakReference<Activity>(activity);
        mTrackedOffers = new HashSet<>(1024);

        mDefaultDrawable = ContextCompat.getDrawable(activity, R.drawable.default_image);
        mTrackingSource = activity.getTitle();
    }

    /**
     * @inheritDoc
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        // No view to recycle: inflate a new cell without attaching it to the parent, and keep its
        // holder in the tag for later reuse.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.grid_item_offer, parent,
                    false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A recycled cell may still have a company request from the offer it showed before.
        // Cancelling it here keeps a late response from writing that old company's title into this
        // cell.
        holder.setCompanyRequest(null); // cancels the request

        // Nothing in this adapter makes the popup menu visible.
        holder.popupMenu.setVisibility(View.GONE);

        final Offer offer = getItem(position);
        // A null item gives a blank cell with no click action, image, title, store title or badge.
        if (offer == null) {
            view.setOnClickListener(null);
            holder.image.setImageDrawable(null);
            holder.title.setText(null);
            holder.storeTitle.setText(null);
            holder.badge.setVisibility(View.GONE);
        } else {
            Image image = null;
            // Clears the listener left over from earlier use. An offer that is neither a Product
            // nor a Brochure keeps no click action and gets the default image.
            view.setOnClickListener(null);
            if (offer instanceof Product) {
                final Product product = Product.class.cast(offer);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Activity activity = mActivity.get();
                        if (activity != null) {
                            Intent intent = new Intent(getContext(), ProductActivity.class);
                            intent.putExtra("product", product);
                            activity.startActivity(intent);
                        }
                    }
                });

                // Shows the product's first image. A null or empty list leaves image null, and the
                // default drawable is used.
                if (product.getImages() != null && !product.getImages().isEmpty()) {
                    image = product.getImages().get(0);
                }

                if (!mTrackedOffers.contains(offer)) {
                    // The offer is marked before the activity check, so if the activity is gone
                    // this impression is never tracked later.
                    mTrackedOffers.add(offer);
                    Activity activity = mActivity.get();
                    if (activity != null) {
                        TrackingService.trackImpression(activity, offer, mTrackingSource, null);
                    }
                }
            } else if (offer instanceof Brochure) {
                final Brochure brochure = Brochure.class.cast(offer);
                // The cell shows the brochure's first page. get(0) assumes the page list holds at
                // least one page.
                final Brochure.PageList.Page page = brochure.getPages().getList().get(0);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Activity activity = mActivity.get();
                        if (activity != null) {
                            Intent intent = new Intent(getContext(), Brochure2Activity.class);
                            intent.putExtra("brochure", brochure);
                            // Turns the page number into a zero-based index: a page numbered 3
                            // starts the brochure at index 2.
                            intent.putExtra("start_page", page.getNumber() - 1);
                            activity.startActivity(intent);
                        }
                    }
                });

                image = page.getImage();

                if (!mTrackedOffers.contains(offer)) {
                    mTrackedOffers.add(offer);
                    Activity activity = mActivity.get();
                    if (activity != null) {
                        // Brochure impressions also pass the page that the cell shows.
                        TrackingService.trackImpression(activity, brochure, mTrackingSource, null,
                                page);
                    }
                }
            }

            // Without an image, any Picasso load for this view is cancelled and its tag is
            // cleared. A pre-draw listener from an earlier offer then finds a different tag and
            // skips its load, so the default drawable stays.
            if (image != null) {
                setupPicassoImageView(holder.image, image);
            } else {
                Picasso.with(getContext()).cancelRequest(holder.image);
                holder.image.setTag(R.id.offer_image, null);
                holder.image.setImageDrawable(mDefaultDrawable);
            }

            holder.title.setText(offer.getTitle());

            Store store = offer.getStore();
            // With a store, its title, city and distance fill the cell; getAddress() is used
            // without a null check.
            if (store != null) {
                holder.storeTitle.setText(store.getTitle());
                holder.storeCity.setText(store.getAddress().getCity());
                holder.storeDistance.setText(store.getDistance(getContext().getResources()));
            } else {
                // Without a store, the city shows a global fallback text, and the store title
                // stays empty until the CompanyRequest for the offer's company answers. The
                // request is kept in the holder so that the next getView for this cell cancels it.
                holder.storeTitle.setText(null);
                holder.storeCity.setText(getContext().getString(
                        R.string.store_global_fallback));
                holder.storeDistance.setText(null);
                CompanyRequest request = new CompanyRequest(
                        offer.getCompanyLink().getId(),
                        null, null, new ErrorListener(OfferAdapter.class));
                request.setListener(new CompanyListener(holder));
                Marktjagd.getContext().getRequestQueue().add(request);
                holder.setCompanyRequest(request);
            }

            OfferAdapterHelper.initBadge(holder.badge, offer);
        }

        return view;
    }

    /**
     * Defers the Picasso load to the next pre-draw, when the ImageView has a measured width, and
     * asks for a square image of that width. The image is stored as a tag first. If the cell is
     * rebound before drawing, the tag changes and this listener skips its stale load. Example: a
     * measured width of 240 sets a minimum height of 240 and loads image.getUrl(240, 240).
     */
    private void setupPicassoImageView(final ImageView view, final Image image) {
        view.setTag(R.id.offer_image, image);
        final ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener removes itself on the first pre-draw, so each listener loads at
                // most once. Returning true lets the frame draw.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                if (view.getTag(R.id.offer_image) != image) {
                    return true;
                }
                // it is now safe to obtain the width/height of the ImageView
                int size = view.getMeasuredWidth();
                // Makes the cell square before the image arrives.
                view.setMinimumHeight(size);
                Picasso.with(getContext()).load(image.getUrl(size, size))
                        .error(mDefaultDrawable).into(view);
                return true;
            }
        });
    }

    /**
     * Writes the fetched company's title into the cell's store title. The holder is held weakly so
     * a pending request does not keep it alive. The holder's request field is cleared first, which
     * calls cancel on the current request.
     */
    private static class CompanyListener implements Response.Listener<Company> {

        private final WeakReference<ViewHolder> mWeakHolder;

        public CompanyListener(ViewHolder holder) {
            mWeakHolder = new WeakReference<ViewHolder>(holder);
        }

        @Override
        public void onResponse(Company company) {
            ViewHolder holder = mWeakHolder.get();
            if (holder != null) {
                holder.setCompanyRequest(null);
                holder.storeTitle.setText(company.getTitle());
            }
        }
    }

    /**
     * Views of one grid cell, looked up once by id, plus the company request running for that
     * cell, if any.
     */
    private static class ViewHolder {

        public final ImageView image;

        public final TextView title;

        public final TextView storeTitle;

        public final TextView storeCity;

        public final TextView storeDistance;

        public final BadgeView badge;

        public final ImageButton popupMenu;

        @Nullable
        private CompanyRequest companyRequest;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.offer_image);
            title = (TextView) view.findViewById(R.id.offer_title);
            storeTitle = (TextView) view.findViewById(R.id.store_title);
            storeCity = (TextView) view.findViewById(R.id.store_city);
            storeDistance = (TextView) view.findViewById(R.id.store_distance);
            badge = (BadgeView) view.findViewById(R.id.offer_badge);
            popupMenu = (ImageButton) view.findViewById(R.id.offer_popup_menu);
        }

        /**
         * Cancels the previous request before replacing it, so each holder tracks at most one
         * company request. Passing null only cancels.
         */
        public void setCompanyRequest(@Nullable CompanyRequest request) {
            if (companyRequest != null) {
                companyRequest.cancel();
            }
            companyRequest = request;
        }
    }
}
