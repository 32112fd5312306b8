/*
 * Connects a BaseNavigationDrawerView to its layout. Each link id is looked up under the source
 * view, cast to TextView where the drawer keeps a field, and given a click listener that calls the
 * matching launch method. Each link is also kept here so unbind can detach it. The three colour
 * fields are resolved from resources at the end of the constructor. unbind reverses all of this
 * once, clearing the drawer's fields and every listener; a second call throws.
 */
package com.brivitro.android.widget;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivitro.android.R;

public class BaseNavigationDrawerView_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind sets it to null and uses that to reject a second call.
   */
  private BaseNavigationDrawerView target;

  /**
   * Each link view is held apart from the target's fields because some links, such as settings and
   * about, have no field on the drawer but still need their listener removed.
   */
  private View startscreenLink;

  private View favoriteStoresLink;

  private View industriesLink;

  private View shoppingListLink;

  private View loyaltyLink;

  private View storemapLink;

  private View notificationsLink;

  private View settingsLink;

  private View locationLink;

  private View aboutLink;

  @UiThread
  public BaseNavigationDrawerView_ViewBinding(BaseNavigationDrawerView target) {
    // The drawer is its own source, since its layout was inflated into itself.
    this(target, target);
  }

  @UiThread
  public BaseNavigationDrawerView_ViewBinding(final BaseNavigationDrawerView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException with the given description if the id is
    // missing, so a layout lacking any of these ids fails at bind time rather than on the first
    // click.
    view = Utils.findRequiredView(source, R.id.startscreen_link, "field 'startscreen' and method 'launchStartscreen'");
    target.startscreen = Utils.castView(view, R.id.startscreen_link, "field 'startscreen'", TextView.class);
    startscreenLink = view;
    // DebouncingOnClickListener ignores further clicks until the main thread's current pass ends,
    // so a quick double tap launches only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchStartscreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.favorite_stores_link, "field 'favoriteStores' and method 'launchFavoriteStores'");
    target.favoriteStores = Utils.castView(view, R.id.favorite_stores_link, "field 'favoriteStores'", TextView.class);
    favoriteStoresLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchFavoriteStores();
      }
    });
    view = Utils.findRequiredView(source, R.id.industries_link, "field 'industries' and method 'launchIndustries'");
    target.industries = Utils.castView(view, R.id.industries_link, "field 'industries'", TextView.class);
    industriesLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchIndustries();
      }
    });
    view = Utils.findRequiredView(source, R.id.shopping_list_link, "field 'shoppingList' and method 'launchShoppingList'");
    target.shoppingList = Utils.castView(view, R.id.shopping_list_link, "field 'shoppingList'", TextView.class);
    shoppingListLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchShoppingList();
      }
    });
    view = Utils.findRequiredView(source, R.id.loyalty_link, "field 'loyalty' and method 'launchLoyalty'");
    target.loyalty = Utils.castView(view, R.id.loyalty_link, "field 'loyalty'", TextView.class);
    loyaltyLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchLoyalty();
      }
    });
    // The badge gets a field only; the drawer's constructor sets its click listener after binding.
    target.notificationsBadge = Utils.findRequiredViewAsType(source, R.id.notifications_drawer_item_badge, "field 'notificationsBadge'", TextView.class);
    view = Utils.findRequiredView(source, R.id.storemap_link, "field 'storemap' and method 'launchStoremap'");
    target.storemap = Utils.castView(view, R.id.storemap_link, "field 'storemap'", TextView.class);
    storemapLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchStoremap();
      }
    });
    view = Utils.findRequiredView(source, R.id.notifications_link, "method 'launchNotifications'");
    notificationsLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This listener forwards the clicked view because launchNotifications takes a View
        // parameter.
        target.launchNotifications(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_link, "method 'launchSettings'");
    settingsLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_link, "method 'launchLocation'");
    locationLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_link, "method 'launchAbout'");
    aboutLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchAbout();
      }
    });
    // The colours come from the source's context and are assigned after all views are bound.
    Context context = source.getContext();
    target.primaryColor = ContextCompat.getColor(context, R.color.ci_primary);
    target.backgroundColor = ContextCompat.getColor(context, R.color.background_navigation_drawer);
    target.backgroundActive = ContextCompat.getColor(context, R.color.background_navigation_drawer_active_item);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseNavigationDrawerView target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startscreen = null;
    target.favoriteStores = null;
    target.industries = null;
    target.shoppingList = null;
    target.loyalty = null;
    target.notificationsBadge = null;
    target.storemap = null;

    // Removing the listeners stops the link views from referring to the drawer through this
    // binding.
    startscreenLink.setOnClickListener(null);
    startscreenLink = null;
    favoriteStoresLink.setOnClickListener(null);
    favoriteStoresLink = null;
    industriesLink.setOnClickListener(null);
    industriesLink = null;
    shoppingListLink.setOnClickListener(null);
    shoppingListLink = null;
    loyaltyLink.setOnClickListener(null);
    loyaltyLink = null;
    storemapLink.setOnClickListener(null);
    storemapLink = null;
    notificationsLink.setOnClickListener(null);
    notificationsLink = null;
    settingsLink.setOnClickListener(null);
    settingsLink = null;
    locationLink.setOnClickListener(null);
    locationLink = null;
    aboutLink.setOnClickListener(null);
    aboutLink = null;
  }
}
