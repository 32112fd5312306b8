/*
 * Connects the drawer fragment's view fields to the views of its inflated layout, and later
 * releases them. bind looks up each resource id in the source view through the Finder, which
 * throws if the id is absent. Fields declared narrower than View also go through castView, which
 * casts to the field's type; the remaining fields keep the plain View. unbind nulls the same
 * nineteen fields, so the fragment holds no views once its view is torn down. The fragment calls
 * bind from onCreateView and unbind from onDestroyView.
 */
package de.priritro.android.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.priritro.android.R;
import de.priritro.android.widget.BadgeView;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class NavigationDrawerActivity$NavigationDrawerFragment$$ViewBinder<T extends NavigationDrawerActivity.NavigationDrawerFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view inflated in onCreateView. The quoted strings only name the field in
   * the exception message when a lookup or cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, because each view is assigned to its field right away.
    View view;
    view = finder.findRequiredView(source, R.id.location_address_line_1, "field 'mLocationLine1'");
    // castView infers the target type from the assignment, here TextView, so a layout element of
    // the wrong class fails here rather than at first use.
    target.mLocationLine1 = finder.castView(view, R.id.location_address_line_1, "field 'mLocationLine1'");
    view = finder.findRequiredView(source, R.id.location_address_line_2, "field 'mLocationLine2'");
    target.mLocationLine2 = finder.castView(view, R.id.location_address_line_2, "field 'mLocationLine2'");
    view = finder.findRequiredView(source, R.id.industries_ruler_1, "field 'mIndustriesRuler1'");
    // Ruler fields are declared as plain View, so they are assigned without a cast.
    target.mIndustriesRuler1 = view;
    view = finder.findRequiredView(source, R.id.industries_ruler_2, "field 'mIndustriesRuler2'");
    target.mIndustriesRuler2 = view;
    view = finder.findRequiredView(source, R.id.industries_title, "field 'mIndustriesTitle'");
    target.mIndustriesTitle = finder.castView(view, R.id.industries_title, "field 'mIndustriesTitle'");
    view = finder.findRequiredView(source, R.id.industries_list, "field 'mIndustriesList'");
    // The list is cast to FilterLayout, so the layout must declare that id with that widget class.
    target.mIndustriesList = finder.castView(view, R.id.industries_list, "field 'mIndustriesList'");
    view = finder.findRequiredView(source, R.id.item_notifications_badge, "field 'mNotificationsBadge'");
    target.mNotificationsBadge = finder.castView(view, R.id.item_notifications_badge, "field 'mNotificationsBadge'");
    view = finder.findRequiredView(source, R.id.item_favorite_stores_badge, "field 'mFavoriteStoresBadge'");
    target.mFavoriteStoresBadge = finder.castView(view, R.id.item_favorite_stores_badge, "field 'mFavoriteStoresBadge'");
    view = finder.findRequiredView(source, R.id.item_homescreen, "field 'mItemStart'");
    target.mItemStart = view;
    view = finder.findRequiredView(source, R.id.item_notifications, "field 'mItemNotifications'");
    target.mItemNotifications = view;
    view = finder.findRequiredView(source, R.id.item_search, "field 'mItemSearch'");
    target.mItemSearch = view;
    view = finder.findRequiredView(source, R.id.item_history, "field 'mItemHistory'");
    target.mItemHistory = view;
    view = finder.findRequiredView(source, R.id.item_coupons, "field 'mItemCoupons'");
    target.mItemCoupons = view;
    view = finder.findRequiredView(source, R.id.ruler_favorite_stores, "field 'mRulerFavoriteStores'");
    target.mRulerFavoriteStores = view;
    view = finder.findRequiredView(source, R.id.item_favorite_stores, "field 'mItemFavoriteStores'");
    target.mItemFavoriteStores = view;
    view = finder.findRequiredView(source, R.id.ruler_shopping_list, "field 'mRulerShoppingList'");
    target.mRulerShoppingList = view;
    view = finder.findRequiredView(source, R.id.item_shopping_list, "field 'mItemShoppingList'");
    target.mItemShoppingList = view;
    view = finder.findRequiredView(source, R.id.item_location, "field 'mItemLocation'");
    target.mItemLocation = view;
    view = finder.findRequiredView(source, R.id.item_settings, "field 'mItemSettings'");
    target.mItemSettings = view;
  }

  /**
   * Every field bound in bind must be nulled here; a field added above without a matching line
   * keeps its view reachable after the view is destroyed.
   */
  @Override public void unbind(T target) {
    target.mLocationLine1 = null;
    target.mLocationLine2 = null;
    target.mIndustriesRuler1 = null;
    target.mIndustriesRuler2 = null;
    target.mIndustriesTitle = null;
    target.mIndustriesList = null;
    target.mNotificationsBadge = null;
    target.mFavoriteStoresBadge = null;
    target.mItemStart = null;
    target.mItemNotifications = null;
    target.mItemSearch = null;
    target.mItemHistory = null;
    target.mItemCoupons = null;
    target.mRulerFavoriteStores = null;
    target.mItemFavoriteStores = null;
    target.mRulerShoppingList = null;
    target.mItemShoppingList = null;
    target.mItemLocation = null;
    target.mItemSettings = null;
  }
}
