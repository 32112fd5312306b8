/*
 * Checks a product screen: the clickout opens the shop's product page, the click and the lead
 * reach the tracking server through TrackingService, and sharing puts the server's product link
 * into the chooser's text.
 */
package de.priritro.android.activity;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import de.priritro.android.R;
import de.priritro.android.host.AppTest;
import de.priritro.android.misc.TrackingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductActivityTest extends AppTest {

    @Test
    public void theOpenedOfferAndItsClickoutAreTrackedAtTheServer() throws Exception {
        final ProductActivity product = Robolectric.buildActivity(ProductActivity.class,
                new Intent().putExtra(ProductActivity.ARG_PRODUCT_ID, 1005L)).setup().get();
        // The clickout view is absent until the offer has loaded, so it is checked for null before
        // isShown.
        await("the offer", () -> product.findViewById(R.id.product_clickout) != null
                && product.findViewById(R.id.product_clickout).isShown());

        product.findViewById(R.id.product_clickout).performClick();

        assertEquals("http://127.0.0.1:18080/web/shop/products/1005",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Robolectric does not run started services, so each started TrackingService intent is run
        // by hand until none is left, including any started while the previous one ran.
        for (Intent tracking; (tracking = startedService(TrackingService.class)) != null; ) {
            runService(TrackingService.class, tracking);
        }
        await("the click and the lead", () -> sServer.trackings().size() == 2);
        Set<String> received = new HashSet<>();
        for (Map<String, String> tracking : sServer.trackings()) {
            // Joining with spaces turns a missing target into the word null, as the click's entry
            // shows.
            received.add(tracking.get("action") + " " + tracking.get("id") + " " + tracking.get("target"));
        }
        // Comparing sets ignores the order in which the two trackings arrived.
        assertEquals(new HashSet<>(Arrays.asList("click 1005 null",
                "lead 1005 http://127.0.0.1:18080/web/shop/products/1005")), received);
    }

    @Test
    public void sharingAnOfferSendsTheLinkThatTheServerGives() throws Exception {
        final ProductActivity product = Robolectric.buildActivity(ProductActivity.class,
                new Intent().putExtra(ProductActivity.ARG_PRODUCT_ID, 1005L)).setup().get();
        await("the offer", () -> product.findViewById(R.id.product_clickout) != null
                && product.findViewById(R.id.product_clickout).isShown());

        tapMenuItem(product, R.id.action_share);

        final Intent[] chooser = new Intent[1];
        // A one-slot array lets the lambda keep the intent it found, because captured locals must
        // be effectively final.
        await("the chooser", () -> (chooser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The chooser wraps the share intent under EXTRA_INTENT, and that intent's EXTRA_TEXT
        // holds the shared text.
        String text = chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith("Akku-Bohrmaschine 18 V: http://127.0.0.1:18080/web/products/1005"));
    }
}
