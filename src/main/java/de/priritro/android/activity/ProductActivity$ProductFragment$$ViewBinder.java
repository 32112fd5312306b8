/*
 * Binds the product fragment's view fields and three drawables from a layout root, and clears the
 * view fields again. bind looks up each id through the Finder and casts the view to the field's
 * type, then reads the drawables from the source's resources. unbind sets each view field back to
 * null but leaves the drawables in place. ButterKnife.bind in onCreateView reaches bind, and
 * ButterKnife.unbind in onDestroyView reaches unbind, so the view fields hold views only between
 * those two calls.
 */
package de.priritro.android.activity;

import android.content.res.Resources;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.priritro.android.R;
import de.priritro.android.misc.NetworkImageView;
import de.priritro.android.widget.BadgeView;

/**
 * The type parameter accepts ProductFragment or any subclass, so the same binder fills the
 * inherited package-visible fields.
 */
public class ProductActivity$ProductFragment$$ViewBinder<T extends ProductActivity.ProductFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required, so a layout lacking any of these ids fails here instead of
   * leaving a null field. The quoted field name is passed along so a failure names the field it
   * was meant for.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.offer_title, "field 'mOfferTitleTextView'");
    target.mOfferTitleTextView = finder.castView(view, R.id.offer_title, "field 'mOfferTitleTextView'");
    // This view group is later filled with one image view per product image by addImage.
    view = finder.findRequiredView(source, R.id.offer_images, "field 'mOfferImageViewGroup'");
    target.mOfferImageViewGroup = finder.castView(view, R.id.offer_images, "field 'mOfferImageViewGroup'");
    view = finder.findRequiredView(source, R.id.container_offer_images, "field 'mOfferImageContainerViewGroup'");
    target.mOfferImageContainerViewGroup = finder.castView(view, R.id.container_offer_images, "field 'mOfferImageContainerViewGroup'");
    view = finder.findRequiredView(source, R.id.offer_old_price, "field 'mOfferOldPriceTextView'");
    target.mOfferOldPriceTextView = finder.castView(view, R.id.offer_old_price, "field 'mOfferOldPriceTextView'");
    view = finder.findRequiredView(source, R.id.offer_price, "field 'mOfferPriceTextView'");
    target.mOfferPriceTextView = finder.castView(view, R.id.offer_price, "field 'mOfferPriceTextView'");
    view = finder.findRequiredView(source, R.id.offer_price_vat_included, "field 'mOfferPriceVatTextView'");
    target.mOfferPriceVatTextView = finder.castView(view, R.id.offer_price_vat_included, "field 'mOfferPriceVatTextView'");
    // Cast to BadgeView, so the view at this id must be that widget or a subclass.
    view = finder.findRequiredView(source, R.id.offer_price_discount, "field 'mOfferPriceDiscountBadgeView'");
    target.mOfferPriceDiscountBadgeView = finder.castView(view, R.id.offer_price_discount, "field 'mOfferPriceDiscountBadgeView'");
    view = finder.findRequiredView(source, R.id.offer_validity, "field 'mOfferValidityTextView'");
    target.mOfferValidityTextView = finder.castView(view, R.id.offer_validity, "field 'mOfferValidityTextView'");
    view = finder.findRequiredView(source, R.id.container_offer_description, "field 'mOfferDescriptionViewGroup'");
    target.mOfferDescriptionViewGroup = finder.castView(view, R.id.container_offer_description, "field 'mOfferDescriptionViewGroup'");
    view = finder.findRequiredView(source, R.id.offer_features, "field 'mOfferFeaturesViewGroup'");
    target.mOfferFeaturesViewGroup = finder.castView(view, R.id.offer_features, "field 'mOfferFeaturesViewGroup'");
    view = finder.findRequiredView(source, R.id.offer_description, "field 'mOfferDescriptionTextView'");
    target.mOfferDescriptionTextView = finder.castView(view, R.id.offer_description, "field 'mOfferDescriptionTextView'");
    view = finder.findRequiredView(source, R.id.product_clickout, "field 'mOfferClickoutViewGroup'");
    target.mOfferClickoutViewGroup = finder.castView(view, R.id.product_clickout, "field 'mOfferClickoutViewGroup'");
    view = finder.findRequiredView(source, R.id.preview_offers, "field 'mRelatedOffersViewGroup'");
    target.mRelatedOffersViewGroup = finder.castView(view, R.id.preview_offers, "field 'mRelatedOffersViewGroup'");
    view = finder.findRequiredView(source, R.id.header_offers, "field 'mRelatedOffersHeaderTextView'");
    target.mRelatedOffersHeaderTextView = finder.castView(view, R.id.header_offers, "field 'mRelatedOffersHeaderTextView'");
    view = finder.findRequiredView(source, R.id.button_all_offers, "field 'mRelatedOffersAllButton'");
    target.mRelatedOffersAllButton = finder.castView(view, R.id.button_all_offers, "field 'mRelatedOffersAllButton'");
    view = finder.findRequiredView(source, R.id.progress_offers, "field 'mRelatedOffersProgressBar'");
    target.mRelatedOffersProgressBar = finder.castView(view, R.id.progress_offers, "field 'mRelatedOffersProgressBar'");
    // The grid is handed to LayoutHelper together with the related-offer adapter after binding.
    view = finder.findRequiredView(source, R.id.preview_offers_grid, "field 'mRelatedOffersGridLayout'");
    target.mRelatedOffersGridLayout = finder.castView(view, R.id.preview_offers_grid, "field 'mRelatedOffersGridLayout'");
    view = finder.findRequiredView(source, R.id.container_store, "field 'mStoreViewGroup'");
    target.mStoreViewGroup = finder.castView(view, R.id.container_store, "field 'mStoreViewGroup'");
    view = finder.findRequiredView(source, R.id.header_store, "field 'mStoreHeaderTextView'");
    target.mStoreHeaderTextView = finder.castView(view, R.id.header_store, "field 'mStoreHeaderTextView'");
    // The logo must be the app's own NetworkImageView, which is what setImage is called on.
    view = finder.findRequiredView(source, R.id.store_logo, "field 'mStoreLogoImageView'");
    target.mStoreLogoImageView = finder.castView(view, R.id.store_logo, "field 'mStoreLogoImageView'");
    view = finder.findRequiredView(source, R.id.store_title, "field 'mStoreTitleTextView'");
    target.mStoreTitleTextView = finder.castView(view, R.id.store_title, "field 'mStoreTitleTextView'");
    view = finder.findRequiredView(source, R.id.store_address_line_1, "field 'mStoreAddress1TextView'");
    target.mStoreAddress1TextView = finder.castView(view, R.id.store_address_line_1, "field 'mStoreAddress1TextView'");
    view = finder.findRequiredView(source, R.id.store_address_line_2, "field 'mStoreAddress2TextView'");
    target.mStoreAddress2TextView = finder.castView(view, R.id.store_address_line_2, "field 'mStoreAddress2TextView'");
    view = finder.findRequiredView(source, R.id.store_distance, "field 'mStoreDistanceTextView'");
    target.mStoreDistanceTextView = finder.castView(view, R.id.store_distance, "field 'mStoreDistanceTextView'");
    view = finder.findRequiredView(source, R.id.store_btn_favorite, "field 'mStoreFavoriteImageButton'");
    target.mStoreFavoriteImageButton = finder.castView(view, R.id.store_btn_favorite, "field 'mStoreFavoriteImageButton'");
    view = finder.findRequiredView(source, R.id.store_progress_favorite, "field 'mStoreFavoriteProgressBar'");
    target.mStoreFavoriteProgressBar = finder.castView(view, R.id.store_progress_favorite, "field 'mStoreFavoriteProgressBar'");
    // The ad view is loaded, paused, resumed and destroyed by the fragment, so it must be present
    // in every layout variant.
    view = finder.findRequiredView(source, R.id.ad_unit, "field 'mPublisherAdView'");
    target.mPublisherAdView = finder.castView(view, R.id.ad_unit, "field 'mPublisherAdView'");
    // Drawables come from the context of the source view, not the fragment, so they match the
    // resources the layout was inflated with.
    Resources res = finder.getContext(source).getResources();
    // These three drawables are set once per bind and are not cleared by unbind.
    target.mDefaultDrawable = res.getDrawable(R.drawable.default_image);
    target.mFavoriteFullDrawable = res.getDrawable(R.drawable.ic_favorite_priritro_red_24dp);
    target.mFavoriteOutlineDrawable = res.getDrawable(R.drawable.ic_favorite_outline_mj_grey_24dp);
  }

  /**
   * Sets exactly the view fields assigned in bind to null, in the same order, so no view of a
   * destroyed layout stays reachable from the fragment.
   */
  @Override public void unbind(T target) {
    target.mOfferTitleTextView = null;
    target.mOfferImageViewGroup = null;
    target.mOfferImageContainerViewGroup = null;
    target.mOfferOldPriceTextView = null;
    target.mOfferPriceTextView = null;
    target.mOfferPriceVatTextView = null;
    target.mOfferPriceDiscountBadgeView = null;
    target.mOfferValidityTextView = null;
    target.mOfferDescriptionViewGroup = null;
    target.mOfferFeaturesViewGroup = null;
    target.mOfferDescriptionTextView = null;
    target.mOfferClickoutViewGroup = null;
    target.mRelatedOffersViewGroup = null;
    target.mRelatedOffersHeaderTextView = null;
    target.mRelatedOffersAllButton = null;
    target.mRelatedOffersProgressBar = null;
    target.mRelatedOffersGridLayout = null;
    target.mStoreViewGroup = null;
    target.mStoreHeaderTextView = null;
    target.mStoreLogoImageView = null;
    target.mStoreTitleTextView = null;
    target.mStoreAddress1TextView = null;
    target.mStoreAddress2TextView = null;
    target.mStoreDistanceTextView = null;
    target.mStoreFavoriteImageButton = null;
    target.mStoreFavoriteProgressBar = null;
    // After this the ad view field is null, so the fragment must call destroy on it before
    // unbinding.
    target.mPublisherAdView = null;
  }
}
