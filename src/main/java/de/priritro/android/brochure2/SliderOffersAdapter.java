/*
 * Shows brochures related to one brochure as cards in a RecyclerView. The constructor starts one
 * request for brochures related to the given id, near the last known address when there is one;
 * its response appends to mOffers and refreshes the list. Each bind fills a recycled ViewHolder
 * from a Brochure, loads the first page image once the view is measured, fetches the company title
 * when the brochure has no store, and records an impression the first time a brochure is bound.
 * Tapping a card opens that brochure in a new Brochure2Activity and finishes the current one.
 */
package de.priritro.android.brochure2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.adapter.OfferAdapterHelper;
import de.priritro.android.api.Client;
import de.priritro.android.api.ClientCall;
import de.priritro.android.api.DefaultErrorListener;
import de.priritro.android.api.parameter.Geo;
import de.priritro.android.api.parameter.Limit;
import de.priritro.android.api.parameter.NullParameter;
import de.priritro.android.api.parameter.Page;
import de.priritro.android.api.parameter.RelatedBrochureId;
import de.priritro.android.api.parameter.Type;
import de.priritro.android.api.parameter.WithStore;
import de.priritro.android.entity.Brochure;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.Image;
import de.priritro.android.entity.ModelPathMapper;
import de.priritro.android.entity.Offer;
import de.priritro.android.entity.OfferResult;
import de.priritro.android.entity.Store;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.misc.TrackingService;
import de.priritro.android.widget.BadgeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SliderOffersAdapter extends RecyclerView.Adapter<SliderOffersAdapter.ViewHolder> {
    private final long mBrochureId;
    private final Activity mActivity;
    private final CharSequence mActivityTitle;
    private final List<Offer> mOffers;
    /**
     * Brochures already reported as impressions; membership relies on Offer's equals and hashCode,
     * so an equal brochure bound again at any position is not tracked twice.
     */
    private final Set<Offer> mTrackedOffers;
    private final Drawable mDefaultDrawable;
    private final Client.ErrorListener mClientErrorListener;
    /**
     * Last known address at construction time; when null the request goes out without geo and
     * store parameters, and the value is never refreshed.
     */
    @Nullable
    private final FormattedAddress mAddress;

    public SliderOffersAdapter(final Activity activity, final long brochureId) {
        mActivity = activity;
        mActivityTitle = activity.getTitle();
        mBrochureId = brochureId;
        mAddress = Marktjagd.getContext().getLocationHistory().getLast();
        mOffers = new ArrayList<>(12);
        mTrackedOffers = new HashSet<>(12);
        mDefaultDrawable = ContextCompat.getDrawable(activity, R.drawable.default_image);
        mClientErrorListener = new DefaultErrorListener(getClass());
        // The request starts as soon as the adapter exists, so getItemCount returns 0 until the
        // response arrives.
        loadOffers();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(mActivity).inflate(R.layout.grid_item_offer_cardview, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every offer is cast to Brochure, which relies on loadOffers asking only for the brochure
        // type; another Offer subtype would throw ClassCastException here.
        final Brochure brochure = (Brochure)mOffers.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBrochureClick(brochure);
            }
        });
        holder.itemView.setEnabled(true);

        holder.title.setText(brochure.getTitle());
        holder.layerInactive.setVisibility(View.GONE);

        OfferAdapterHelper.initBadge(holder.badge, brochure);

        final Store store = brochure.getStore();
        if (store != null) {
            holder.storeTitle.setText(store.getTitle());
            holder.storeCity.setText(store.getAddress().getCity());
            holder.storeDistance.setText(store.getDistance(mActivity.getResources()));
            holder.setCompanyCall(null);
        } else {
            holder.storeTitle.setText(null);
            holder.storeCity.setText(mActivity.getString(R.string.store_global_fallback));
            holder.storeDistance.setText(null);
            // Without a store the title arrives later from the company link; keeping the call in
            // the holder lets the next bind cancel it, so a late response cannot write an old
            // company's title into a reused card.
            final ClientCall companyCall = brochure.getCompanyLink().get(new CompanyClientListener(holder), mClientErrorListener);
            holder.setCompanyCall(companyCall);
        }

        final Image image = ((Brochure.PageList.Page)brochure.getPages().getList().get(0)).getImage();
        if (image != null) {
            setupPicassoImageView(holder.logo, image);
        } else {
            // Cancelling the load and clearing the tag makes a pending pre-draw listener from an
            // earlier bind see a mismatched tag and skip its load.
            Picasso.with(mActivity).cancelRequest(holder.logo);
            holder.logo.setTag(R.id.offer_image, null);
            holder.logo.setImageDrawable(mDefaultDrawable);
        }

        holder.popupMenu.setVisibility(View.GONE);

        if (!mTrackedOffers.contains(brochure)) {
            mTrackedOffers.add(brochure);
            final Brochure.PageList.Page page = (Brochure.PageList.Page)brochure.getPages().getList().get(0);
            TrackingService.trackImpression(mActivity, brochure, mActivityTitle, null, page);
        }
    }

    @Override
    public int getItemCount() {
        return mOffers.size();
    }

    /**
     * With an address the request carries its latitude, longitude and WithStore(true); without
     * one, NullParameter fills both positions so the argument list keeps the same shape.
     */
    private void loadOffers() {
        final Client.Parameter geo;
        final Client.Parameter withStore;
        if (mAddress != null) {
            geo = new Geo(mAddress.getLatitude(), mAddress.getLongitude());
            withStore = new WithStore(true);
        } else {
            geo = new NullParameter();
            withStore = new NullParameter();
        }
        new Client<>(OfferResult.class, new ModelPathMapper()).getAll(new Client.Listener<OfferResult>() {
            @Override
            public void onResponse(OfferResult response) {
                mOffers.addAll(response.getOffers());
                notifyDataSetChanged();
            }
        }, new DefaultErrorListener(getClass()), new Type("brochure"), new RelatedBrochureId(mBrochureId), geo, withStore, new Page(1), new Limit(0, 12));
    }

    private void handleBrochureClick(Offer brochure) {
        final Intent intent = new Intent(mActivity, Brochure2Activity.class);
        intent.putExtra("brochure", brochure);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * Defers the image request until layout, because the requested size comes from the measured
     * width. The image is stored as a tag keyed by the offer_image id so the listener can tell
     * whether the view was rebound meanwhile.
     */
    private void setupPicassoImageView(final ImageView view, final Image image) {
        view.setTag(R.id.offer_image, image);
        final ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the load runs at most once per bind, even when the view draws
                // repeatedly.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                // The view was bound to another brochure or to the default image before its first
                // draw, so this stale listener does nothing; returning true still lets the frame
                // draw.
                if (view.getTag(R.id.offer_image) != image) {
                    return true;
                }
                // Requests a square image: a 300 px wide view asks for getUrl(300, 300) and gets a
                // minimum height of 300, keeping a square image area while loading.
                final int size = view.getMeasuredWidth();
                view.setMinimumHeight(size);
                Picasso.with(mActivity)
                        .load(image.getUrl(size, size))
                        .error(mDefaultDrawable)
                        .into(view);
                return true;
            }
        });
    }

    /**
     * Holds the ViewHolder weakly so a pending company request does not keep the holder and its
     * views reachable; if it has been collected, the response is dropped.
     */
    private static final class CompanyClientListener implements Client.Listener<Company> {

        private final WeakReference<ViewHolder> mWeakHolder;

        public CompanyClientListener(ViewHolder holder) {
            super();
            mWeakHolder = new WeakReference<>(holder);
        }

        @Override
        public void onResponse(Company company) {
            final ViewHolder holder = mWeakHolder.get();
            if (holder != null) {
                holder.storeTitle.setText(company.getTitle());
            }
        }
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.offer_image) public ImageView logo;
        @Bind(R.id.offer_title) public TextView title;
        @Bind(R.id.store_title) public TextView storeTitle;
        @Bind(R.id.store_city) public TextView storeCity;
        @Bind(R.id.store_distance) public TextView storeDistance;
        @Bind(R.id.offer_layer_inactive) public View layerInactive;
        @Bind(R.id.offer_badge) public BadgeView badge;
        @Bind(R.id.offer_popup_menu) public ImageButton popupMenu;

        @Nullable private ClientCall mCompanyCall;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        /**
         * Cancels the previous company request before storing the new one, so at most one such
         * request per holder is live; passing null only cancels.
         */
        public void setCompanyCall(@Nullable ClientCall companyCall) {
            if (mCompanyCall != null) {
                mCompanyCall.cancel();
            }
            mCompanyCall = companyCall;
        }
    }
}
