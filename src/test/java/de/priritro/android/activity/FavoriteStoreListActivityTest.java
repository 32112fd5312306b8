/*
 * Checks favourite stores end to end: marking a store on its screen stores it at the server and in
 * the favourites manager, the list screen shows it after a process restart, and the daily check
 * finds new offers of the marked stores.
 */
package de.priritro.android.activity;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.favorites.check.FavoritesCheckService;
import de.priritro.android.host.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FavoriteStoreListActivityTest extends AppTest {

    /**
     * Waits for the store page's opening hours so that the favourite item acts on a loaded store,
     * then waits until the favourites manager holds at least one store.
     */
    private static void markFavorite(long storeId) throws Exception {
        final StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                new Intent().putExtra(StoreActivity.ARG_STORE_ID, storeId)).setup().get();
        await("the store", () -> texts(store.findViewById(R.id.content)).contains("Öffnungszeiten"));
        tapMenuItem(store, R.id.action_favorite);
        await("the favourite", () -> !Marktjagd.getContext().getFavoritesManager().getStores().isEmpty());
    }

    @Test
    public void aFavouriteStoreIsKeptOnTheServerAndListedAfterARestart() throws Exception {
        markFavorite(1);
        assertEquals(java.util.Collections.singletonList(1L), sServer.favoriteStores(1));

        restartProcess();
        final FavoriteStoreListActivity favorites = Robolectric.buildActivity(FavoriteStoreListActivity.class).setup().get();
        await("the favourite store", () -> texts(favorites.findViewById(R.id.content)).contains("Frischmarkt Dresden-Altstadt"));
    }

    @Test
    public void theDailyCheckCountsTheNewOffersOfTheFavouriteStores() throws Exception {
        // Preiswert Discount's coffee offer starts today.
        markFavorite(3);

        // The start arms the daily check; here its alarm goes off.
        Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN)).create();
        // Runs the service with the very intent that its armed alarm carries, as the alarm would.
        runService(FavoritesCheckService.class, scheduledAlarm(FavoritesCheckService.class));
        await("the new offers", () -> !Marktjagd.getContext().getFavoritesManager().getAllIdsWithNewOffers().isEmpty());
        // A non-empty result alone is not enough; the marked store 3 itself must be among those
        // with new offers.
        assertTrue(Marktjagd.getContext().getFavoritesManager().getAllIdsWithNewOffers().contains(3L));
    }
}
