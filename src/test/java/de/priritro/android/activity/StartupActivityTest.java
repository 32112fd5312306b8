/*
 * Starts the app through its start-up screen, as the launcher or a link does, and follows the
 * intents that it records. Robolectric only records started activities, so each helper takes the
 * next recorded intent and builds that screen itself with the same intent. Tests whose result
 * depends on the place set a device location first; the test that sets none is sent to the
 * permission request screen. Links with the cim2 scheme are checked both for searches and
 * companies that end on the main screen with filtered content and for screens opened directly with
 * a parcelled entity.
 */
package de.priritro.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import de.priritro.android.R;
import de.priritro.android.brochure2.Brochure2Activity;
import de.priritro.android.entity.Brochure;
import de.priritro.android.entity.Product;
import de.priritro.android.entity.Store;
import de.priritro.android.host.AppTest;
import de.priritro.android.host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartupActivityTest extends AppTest {

    /**
     * Starts the app as the launcher or a link does and returns the screen that it ends on, once
     * its content shows the text.
     */
    private static MainActivity startEndingOnMainScreenShowing(Intent intent, final String text) throws Exception {
        Robolectric.buildActivity(StartupActivity.class, intent).setup();
        Intent next = awaitStartedActivity();
        // This fails early if the start-up screen chose another destination, instead of waiting on
        // content that would never come.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        await(text, () -> texts(main.findViewById(R.id.content)).contains(text));
        return main;
    }

    @Test
    public void startWithALocationShowsTheOffersAndStoresNearby() throws Exception {
        // Placing the device in Dresden decides which stores count as nearby, as the Leipzig check
        // below shows.
        Device.locateAt(Device.DRESDEN_LATITUDE, Device.DRESDEN_LONGITUDE);
        MainActivity main = startEndingOnMainScreenShowing(new Intent(Intent.ACTION_MAIN), "Frische Vollmilch 1 l");

        List<String> texts = texts(main.findViewById(R.id.content));
        assertTrue(texts.contains("Frischmarkt Dresden-Altstadt"));
        // The stores of Leipzig lie outside the region.
        assertFalse(texts.contains("Frischmarkt Leipzig"));
    }

    @Test
    public void startWithoutTheLocationPermissionAsksOnceThenShowsTheLocationChoice() throws Exception {
        ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        Intent request = awaitStartedActivity();
        assertEquals(LocationPermissionsRequestActivity.class.getName(), request.getComponent().getClassName());
        // The denial is handed straight to the screen's result callback instead of coming through
        // a system dialog.
        Robolectric.buildActivity(LocationPermissionsRequestActivity.class, request).setup().get()
                .onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        new int[]{PackageManager.PERMISSION_DENIED});

        // Back on the start, which now goes on without asking again.
        startup.pause().stop().restart().resume();
        // Resuming lets the start-up screen check again and go on to the main screen, which then
        // shows the hint for having no location.
        Intent next = awaitStartedActivity();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        String hint = main.getString(R.string.no_location_hint);
        await("the location choice", () -> texts(main.findViewById(R.id.content)).contains(hint));
    }

    @Test
    public void linksOpenTheScreensOfASearchAndOfACompany() throws Exception {
        Device.locateAt(Device.DRESDEN_LATITUDE, Device.DRESDEN_LONGITUDE);
        MainActivity search = startEndingOnMainScreenShowing(
                new Intent(Intent.ACTION_VIEW, Uri.parse("cim2://search?search_term=Milch")), "H-Milch 1,5 % 1 l");
        // The search term must also filter the list, so another offer has to be absent, not only
        // the milk offer present.
        assertFalse(texts(search.findViewById(R.id.content)).contains("Bio-Bananen 1 kg"));

        MainActivity company = startEndingOnMainScreenShowing(
                new Intent(Intent.ACTION_VIEW, Uri.parse("cim2://companies?company_id=3")), "Akku-Bohrmaschine 18 V");
        assertTrue(texts(company.findViewById(R.id.content)).contains("Heimwerker Profi Dresden"));
    }

    /**
     * The screen that the link opens.
     */
    private static Intent open(String link) throws Exception {
        // Each call runs its own start-up screen; the returned intent is the first activity that
        // it starts, not yet built.
        Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        return awaitStartedActivity();
    }

    @Test
    public void linksOpenAnOfferABrochurePageAStoreAndTheFavourites() throws Exception {
        Device.locateAt(Device.DRESDEN_LATITUDE, Device.DRESDEN_LONGITUDE);

        Intent product = open("cim2://products?product_id=1005");
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("Akku-Bohrmaschine 18 V", product.<Product>getParcelableExtra("product").getTitle());

        Intent brochure = open("cim2://brochures?brochure_id=2001&page=2");
        assertEquals(Brochure2Activity.class.getName(), brochure.getComponent().getClassName());
        assertEquals(2001, brochure.<Brochure>getParcelableExtra("brochure").getId());
        // The link's page 2 arrives as start_page 1, one less; with the 0 default a missing extra
        // would also fail this check.
        assertEquals(1, brochure.getIntExtra("start_page", 0));

        Intent store = open("cim2://stores?store_id=4");
        assertEquals("Heimwerker Profi Dresden", store.<Store>getParcelableExtra("store").getTitle());

        // The two favourites links differ only in their last path segment yet lead to different
        // list screens.
        assertEquals(ShoppingListActivity.class.getName(), open("cim2://favorites/offers").getComponent().getClassName());
        assertEquals(FavoriteStoreListActivity.class.getName(), open("cim2://favorites/stores").getComponent().getClassName());
    }
}
