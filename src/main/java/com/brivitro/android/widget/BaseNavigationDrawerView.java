/*
 * Shows a side drawer of navigation links, marks the screen the user is on, greys out the links
 * that depend on offers when offers can't be reached, and starts the chosen activity. The
 * constructor inflates the layout and binds its links. The host screen then calls one
 * set...AsCurrent method, plus setMixpanel, setOffersAccessible and the count and visibility
 * setters. Tapping a top link closes the drawer, shows a location hint, or replaces the current
 * activity with a new task stack. Bottom links start an activity on top of the current one, and
 * the code stored by set...AsCurrent is sent to the location screen.
 */
package com.brivitro.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivitro.android.R;
import com.brivitro.android.activity.AboutActivity;
import com.brivitro.android.activity.FavoriteStoreListActivity;
import com.brivitro.android.activity.LocationActivity;
import com.brivitro.android.activity.SettingsActivity;
import com.brivitro.android.activity.ShoppingListActivity;
import com.brivitro.android.activity.startscreen.StartscreenActivity;
import com.brivitro.android.industry.IndustriesActivity;
import com.brivitro.android.loyalty.LoyaltyOnboardingActivity;
import com.brivitro.android.notifications.NotificationsActivity;
import com.brivitro.android.storemap.StoremapActivity;
import com.brivitro.android.tracking.Mixpanel;

public abstract class BaseNavigationDrawerView extends ScrollView {

    /**
     * Alpha for the links that depend on offers: fully opaque when offers can be reached, 40%
     * opacity otherwise.
     */
    private static final float ITEM_ALPHA_ACCESSIBLE = 1.F;
    private static final float ITEM_ALPHA_INACCESSIBLE = .4F;

    @BindView(R.id.startscreen_link)
    TextView startscreen;

    @BindView(R.id.favorite_stores_link)
    TextView favoriteStores;

    @BindView(R.id.industries_link)
    TextView industries;

    @BindView(R.id.shopping_list_link)
    TextView shoppingList;

    @BindView(R.id.loyalty_link)
    TextView loyalty;

    @BindView(R.id.notifications_drawer_item_badge)
    TextView notificationsBadge;

    @BindView(R.id.storemap_link)
    TextView storemap;

    /**
     * The binding fills in these colours during ButterKnife.bind, so before that call they read as
     * 0.
     */
    @ColorInt @BindColor(R.color.ci_primary) int primaryColor;
    @ColorInt @BindColor(R.color.background_navigation_drawer) int backgroundColor;
    @ColorInt @BindColor(R.color.background_navigation_drawer_active_item) int backgroundActive;

    /**
     * Set once the view is attached and null until then, which is why startTopItem checks it
     * before closing the drawer.
     */
    private DrawerLayout drawerLayout;

    private Mixpanel mixpanel;

    /**
     * Read by startTopItem for links that need a location. It starts true, so every link works
     * until setOffersAccessible(false) is called.
     */
    private boolean offersAccessible = true;

    /**
     * Integer code sent to the location screen as the "RETURN_TO_ACTIVITY" extra. It stays 0 until
     * a set...AsCurrent method replaces it.
     */
    private int locationTargetActivity;

    public BaseNavigationDrawerView(Context context, AttributeSet attr) {
        super(context, attr);

        setLocationTargetActivity(0);

        // The layout is inflated into this view itself, so the binding can find every link id
        // among its children.
        inflate(context, R.layout.navigation_drawer_view, this);
        ButterKnife.bind(this);

        // Must come after bind, because backgroundColor is only filled in there.
        setBackgroundColor(backgroundColor);

        // The badge is bound only as a field, so its click is wired here by hand to open
        // notifications the same way the notifications link does.
        notificationsBadge.setOnClickListener(this::launchNotifications);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Assumes the drawer is a direct child of a DrawerLayout; any other parent makes this cast
        // throw ClassCastException.
        drawerLayout = (DrawerLayout) getParent();
    }

    public void setMixpanel(Mixpanel mixpanel) {
        this.mixpanel = mixpanel;
    }

    public void setHasFavoriteStores(boolean hasFavoriteStores) {
        favoriteStores.setVisibility(hasFavoriteStores ? VISIBLE : GONE);
    }

    public void setHasLoyalty(boolean hasLoyalty) {
        loyalty.setVisibility(hasLoyalty ? VISIBLE : GONE);
    }

    /**
     * Stores the start screen's own location target.
     */
    public void setStartscreenAsCurrent() {
        // Each set...AsCurrent method follows the same steps: tint the active icon with the
        // primary colour, highlight and select the row, then store its location code. A selected
        // row only closes the drawer when tapped later.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_price_tag_active_24dp, null);
        drawable.setTint(getResources().getColor(R.color.ci_primary, null));
        setIcon(startscreen, drawable);
        setActive(startscreen);
        // The codes used across these methods are: start screen 1, favourite stores 2, industries
        // 3, shopping list 4, loyalty 5 and storemap 6. NavigationDrawerView's scan history reuses
        // 1.
        setLocationTargetActivity(1);
    }

    public void setFavoriteStoresAsCurrent() {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_heart_active_24dp, null);
        drawable.setTint(getResources().getColor(R.color.ci_primary, null));
        setIcon(favoriteStores, drawable);
        setActive(favoriteStores);
        setLocationTargetActivity(2);
    }

    public void setStoremapAsCurrent() {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_place_shopping_cart_active_24dp, null);
        drawable.setTint(getResources().getColor(R.color.ci_primary, null));
        setIcon(storemap, drawable);
        setActive(storemap);
        setLocationTargetActivity(6);
    }

    public void setIndustriesAsCurrent() {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_store_active_24dp, null);
        drawable.setTint(getResources().getColor(R.color.ci_primary, null));
        setIcon(industries, drawable);
        setActive(industries);
        setLocationTargetActivity(3);
    }

    public void setShoppingListAsCurrent() {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_bookmark_active_24dp, null);
        drawable.setTint(getResources().getColor(R.color.ci_primary, null));
        setIcon(shoppingList, drawable);
        setActive(shoppingList);
        setLocationTargetActivity(4);
    }

    public void setLoyaltyAsCurrent() {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_gift_active_24dp, null);
        drawable.setTint(getResources().getColor(R.color.ci_primary, null));
        setIcon(loyalty, drawable);
        setActive(loyalty);
        setLocationTargetActivity(5);
    }

    /**
     * Each subclass decides whether a scan history row exists and how it is marked.
     */
    public abstract void setScanHistoryAsCurrent();

    /**
     * @param count Unread notifications. Zero hides the badge, values greater than 10 are shown as "10".
     */
    public void setUnreadNotificationsCount(int count) {
        // For example, a count of 3 shows "3" and a count of 25 shows "10".
        if (count == 0) {
            notificationsBadge.setVisibility(GONE);
        } else {
            notificationsBadge.setText(String.valueOf(Math.min(count, 10)));
            notificationsBadge.setVisibility(VISIBLE);
        }
    }

    /**
     * Some items on the navigation drawer only make sense when offers can be accessed.
     * If they are not accessible, these items are grayed out.
     * @param accessible If items are accessible.
     */
    public void setOffersAccessible(boolean accessible) {
        // The flag is stored so startTopItem sees the new value. Alpha only changes the look:
        // clicks still reach startTopItem, which blocks them there. Loyalty is left opaque, and
        // its launch passes needsLocation false.
        offersAccessible = accessible;
        if (accessible) {
            favoriteStores.setAlpha(ITEM_ALPHA_ACCESSIBLE);
            storemap.setAlpha(ITEM_ALPHA_ACCESSIBLE);
            industries.setAlpha(ITEM_ALPHA_ACCESSIBLE);
            shoppingList.setAlpha(ITEM_ALPHA_ACCESSIBLE);
        } else {
            favoriteStores.setAlpha(ITEM_ALPHA_INACCESSIBLE);
            storemap.setAlpha(ITEM_ALPHA_INACCESSIBLE);
            industries.setAlpha(ITEM_ALPHA_INACCESSIBLE);
            shoppingList.setAlpha(ITEM_ALPHA_INACCESSIBLE);
        }
    }

    @OnClick(R.id.startscreen_link)
    public void launchStartscreen() {
        // The last argument says whether the link needs offers to be reachable. The start screen
        // and loyalty pass false, so they open even after setOffersAccessible(false).
        startTopItem(startscreen, StartscreenActivity.class, null, false);
    }

    @OnClick(R.id.favorite_stores_link)
    public void launchFavoriteStores() {
        startTopItem(favoriteStores, FavoriteStoreListActivity.class, null, true);
    }

    @OnClick(R.id.storemap_link)
    public void launchStoremap() {
        startTopItem(storemap, StoremapActivity.class, null, true);
    }

    @OnClick(R.id.industries_link)
    public void launchIndustries() {
        startTopItem(industries, IndustriesActivity.class, null, true);
    }

    @OnClick(R.id.shopping_list_link)
    public void launchShoppingList() {
        startTopItem(shoppingList, ShoppingListActivity.class, null, true);
    }

    @OnClick(R.id.loyalty_link)
    public void launchLoyalty() {
        startTopItem(loyalty, LoyaltyOnboardingActivity.class, null, false);
    }

    @OnClick(R.id.notifications_link)
    public void launchNotifications(View view) {
        // Bottom items start on top of the current activity without finishing it, unlike top
        // items.
        startBottomItem(NotificationsActivity.class);
    }

    @OnClick(R.id.settings_link)
    public void launchSettings() {
        startBottomItem(SettingsActivity.class);
    }

    @OnClick(R.id.location_link)
    public void launchLocation() {
        // Goes straight to the location screen with the stored code, whatever the offer access is.
        startLocationActivity();
    }

    @OnClick(R.id.about_link)
    public void launchAbout() {
        startBottomItem(AboutActivity.class);
    }

    protected void setIcon(TextView textView, @DrawableRes int icon) {
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    protected void setIcon(TextView textView, Drawable icon) {
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    protected void setActive(TextView textView) {
        // startTopItem checks this selection to treat a repeated tap as "close the drawer".
        textView.setBackgroundColor(backgroundActive);
        textView.setSelected(true);
    }

    protected void setLocationTargetActivity(int locationTargetActivity) {
        this.locationTargetActivity = locationTargetActivity;
    }

    protected void startTopItem(View item, Class<? extends Activity> activityClass, @Nullable Bundle extras, boolean needsLocation) {
        // addStartscreen defaults to false.
        startTopItem(item, activityClass, extras, needsLocation, false);
    }

    protected void startTopItem(
            View item,
            Class<? extends Activity> activityClass,
            @Nullable Bundle extras,
            boolean needsLocation,
            boolean addStartscreen)
    {
        // The current screen's row is selected, so tapping it only closes the drawer instead of
        // restarting the same screen.
        if (item.isSelected()) {
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(this);
            }
        } else if (needsLocation && !offersAccessible) {
            // Needs the Mixpanel instance from setMixpanel. The hint's action leads to the
            // location screen, and both the menu click and the snackbar action are tracked.
            mixpanel.trackUserEvent("nolocation.menu.click");

            Snackbar.make(this, R.string.offers_no_location_hint, Snackbar.LENGTH_LONG)
                    .setActionTextColor(primaryColor)
                    .setAction(android.R.string.ok, v -> {
                        mixpanel.trackUserEvent("nolocation.snackbar.click");
                        startLocationActivity();
                    })
                    .show();
        } else {
            Intent intent = new Intent(getContext(), activityClass);
            if (extras != null) {
                intent.putExtras(extras);
            }

            // The new stack holds the start screen (when addStartscreen is true), then the
            // target's declared parent activities, then the target; startActivities launches them
            // together.
            TaskStackBuilder taskBuilder = TaskStackBuilder.create(getContext());
            if (addStartscreen) {
                taskBuilder.addNextIntent(new Intent(getContext(), StartscreenActivity.class));
            }
            taskBuilder
                    .addNextIntentWithParentStack(intent)
                    .startActivities();
            ((Activity) getContext()).finish();
        }
    }

    protected void startBottomItem(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(getContext(), activityClass);
        getContext().startActivity(intent);
    }

    private void startLocationActivity() {
        Intent intent = new Intent(getContext(), LocationActivity.class);
        // Carries the code from the last set...AsCurrent call, or 0 if none was made.
        intent.putExtra("RETURN_TO_ACTIVITY", locationTargetActivity);
        getContext().startActivity(intent);
    }
}
