/*
 * Customises the shared bottom navigation. The second main slot becomes the scan history. The
 * "more" drawer lists notifications, map and shopping list, plus industries unless a start screen
 * toggle is on. Selecting scan history or the map is handled here, and other selections fall back
 * to the base class.
 */
package com.brivitro.android.widget;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;
import android.view.View;

import com.brivitro.android.R;
import com.brivitro.android.feature.RuntimeToggles;
import com.brivitro.android.feature.Toggles;
import com.brivitro.android.scan.ScanHistoryActivity;
import com.brivitro.android.storemap.StoremapActivity;
import com.brivitro.android.tracking.Mixpanel;

/**
 * The main menu for app navigation, with the scan history as second main entry. Can also open a drawer
 * for more menu entries.
 */
public class BottomNavigation extends BaseBottomNavigation {

    public BottomNavigation(
            Activity activity,
            BottomNavigationView bottomNavigationView,
            View moreMenuView,
            Toggles toggles,
            RuntimeToggles runtimeToggles,
            Mixpanel mixpanel)
    {
        super(activity, bottomNavigationView, moreMenuView, toggles, runtimeToggles, mixpanel);
    }

    @Override
    public void setCurrentItem(@IdRes int id) {
        // The base class updates the selection first. Scan history then sets the location code to
        // 1, the same code the drawer views use for it.
        super.setCurrentItem(id);

        if (id == R.id.action_scanhistory) {
            locationTargetActivity = 1;
        }
    }

    @Override
    protected int[] getMenuEntries() {
        // Changes index 1 of the array the base class returns, so that array must hold at least
        // two entries.
        int[] menu = super.getMenuEntries();
        menu[1] = R.menu.action_scanhistory;
        return menu;
    }

    @Override
    protected int[] getMoreMenuTopEntries() {
        // With hasStorefilterStartscreen true the list has three entries; otherwise industries is
        // added as a fourth.
        return toggles.hasStorefilterStartscreen()
                ? new int[] {R.menu.action_notifications, R.menu.action_map, R.menu.action_shopping_list}
                : new int[] {R.menu.action_notifications, R.menu.action_map, R.menu.action_shopping_list,
                R.menu.action_industries};
    }

    @Override
    protected boolean onNavigationItemSelected(MenuItem item) {
        // Items that only close the more menu are consumed here before any routing.
        if (handleHidingMoreMenu(item)) {
            return true;
        }

        if (item.getItemId() == R.id.action_scanhistory) {
            startMainItem(ScanHistoryActivity.class, null, false, true);
            return true;
        }

        if (item.getItemId() == R.id.action_map) {
            startMoreItem(StoremapActivity.class, true);
            return true;
        }

        // Any other id goes to the base class.
        return super.onNavigationItemSelected(item);
    }
}
