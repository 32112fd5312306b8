/*
 * Checks the shopping list screen against offers saved from the product screen or written straight
 * into the favourite-offer content provider. A marked offer appears and goes again when unmarked,
 * a stored offer the server does not serve shows an expired badge, and a row stored twice shows
 * once. Each read builds a new list screen and waits for its loading indicator to go, so repeated
 * reads inside await see the latest stored state.
 */
package de.priritro.android.activity;

import android.content.ContentValues;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import de.priritro.android.R;
import de.priritro.android.host.AppTest;
import de.priritro.android.provider.MarktjagdContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShoppingListActivityTest extends AppTest {

    private static List<String> shoppingList() throws Exception {
        final ShoppingListActivity list = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
        // The content is read only once the progress view hides, since before then it could be
        // empty or partial.
        await("the shopping list", () -> !list.findViewById(R.id.shopping_list_progress).isShown());
        return texts(list.findViewById(R.id.content));
    }

    @Test
    public void anOfferMarkedOnItsScreenStandsOnTheShoppingListUntilUnmarked() throws Exception {
        final ProductActivity product = Robolectric.buildActivity(ProductActivity.class,
                new Intent().putExtra(ProductActivity.ARG_PRODUCT_ID, 1001L)).setup().get();
        await("the offer", () -> texts(product.findViewById(R.id.content)).contains("Frische Vollmilch 1 l"));

        // The same toolbar item both adds and removes the offer, so the second tap undoes the
        // first.
        tapMenuItem(product, R.id.action_shopping_list);
        await("the entry", () -> shoppingList().contains("Frische Vollmilch 1 l"));

        tapMenuItem(product, R.id.action_shopping_list);
        await("the removal", () -> !shoppingList().contains("Frische Vollmilch 1 l"));
    }

    @Test
    public void anOfferThatTheApiNoLongerHasShowsAsExpired() throws Exception {
        ContentValues gone = new ContentValues();
        gone.put("id", 1099);
        gone.put("title", "Weihnachtsstollen");
        gone.put("store_title", "Frischmarkt");
        // Kept without an image, as the list keeps an offer that has none.
        gone.put("brochure_page", -1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MarktjagdContract.FavoriteOffer.CONTENT_URI, gone);

        final String expired = RuntimeEnvironment.getApplication().getString(R.string.badge_expired);
        await("the expired offer", () -> shoppingList().contains(expired));
        assertTrue(shoppingList().contains("Weihnachtsstollen"));
    }

    @Test
    public void anOfferPageStoredAgainStandsOnceOnTheList() throws Exception {
        ContentValues page = new ContentValues();
        page.put("id", 1001);
        page.put("title", "Frische Vollmilch 1 l");
        page.put("brochure_page", -1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MarktjagdContract.FavoriteOffer.CONTENT_URI, page);
        // The identical row goes in twice; the frequency check below still expects the title once.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MarktjagdContract.FavoriteOffer.CONTENT_URI, page);

        await("the entry", () -> shoppingList().contains("Frische Vollmilch 1 l"));
        assertEquals(1, Collections.frequency(shoppingList(), "Frische Vollmilch 1 l"));
    }
}
