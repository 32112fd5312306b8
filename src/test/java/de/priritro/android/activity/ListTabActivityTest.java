/*
 * Checks the tabbed list screens: the all-offers button of the start screen opens an offer list
 * whose tabs each load their own content, and a company deep link opens the store list nearest
 * first. currentTab reads the texts of whichever pager fragment is on screen.
 */
package de.priritro.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import de.priritro.android.R;
import de.priritro.android.host.AppTest;
import de.priritro.android.host.Device;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.location.LocationHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ListTabActivityTest extends AppTest {

    /** The texts of the tab that the pager shows. */
    private static List<String> currentTab(ListTabActivity list) {
        ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
        // The support library's fragment pager adapter tags its fragments as
        // android:switcher:<pager id>:<index>, so the index of the current item finds the visible
        // tab.
        Fragment tab = list.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        return texts(tab.getView());
    }

    @Test
    public void allOffersOfTheStartScreenOpenInTabsAndEachTabLoadsItsList() throws Exception {
        // A known address in the location history gives the start screen a place to load offers
        // for.
        LocationHistory.getInstance(RuntimeEnvironment.getApplication()).add(new FormattedAddress(
                Device.DRESDEN_LATITUDE, Device.DRESDEN_LONGITUDE, "Prager Straße", null, "Dresden", null, "01069"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("the popular offers", () -> main.findViewById(R.id.offers_popular).findViewById(R.id.button_all_offers).isShown());
        main.findViewById(R.id.offers_popular).findViewById(R.id.button_all_offers).performClick();

        final OfferListActivity list = Robolectric.buildActivity(OfferListActivity.class, awaitStartedActivity()).setup().get();
        await("all offers", () -> currentTab(list).contains("Frische Vollmilch 1 l"));

        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(3);
        // Index 3 is the fourth tab, which must show its own list, not the list of the first tab.
        await("the brochures", () -> currentTab(list).contains("Frischmarkt Wochenangebote"));
        assertFalse(currentTab(list).contains("Frische Vollmilch 1 l"));
    }

    @Test
    public void aLinkToTheStoresOfACompanyListsThemNearestFirst() throws Exception {
        Device.locateAt(Device.DRESDEN_LATITUDE, Device.DRESDEN_LONGITUDE);
        Robolectric.buildActivity(StartupActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("cim2://companies/stores?company_id=1"))).setup();
        // The startup screen hands the link on by starting the store list.
        Intent next = awaitStartedActivity();
        assertEquals(StoreListActivity.class.getName(), next.getComponent().getClassName());

        final StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class, next).setup().get();
        await("the company's stores", () -> currentTab(list).contains("Frischmarkt Dresden-Neustadt"));
        List<String> stores = currentTab(list);
        // indexOf gives -1 for a missing name, which is why the second store is awaited above
        // before the order is compared.
        assertTrue(stores.indexOf("Frischmarkt Dresden-Altstadt") < stores.indexOf("Frischmarkt Dresden-Neustadt"));
        assertFalse(stores.contains("Preiswert Discount Dresden"));
    }
}
