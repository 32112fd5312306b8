/*
 * Opens brochure 2001, clicks the first clickout button that a page shows, and checks both the web
 * link it starts and the lead that the tracking service reports to the server.
 */
package de.priritro.android.brochure2;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import de.priritro.android.host.AppTest;
import de.priritro.android.misc.TrackingService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class Brochure2ActivityTest extends AppTest {

    /** The first clickout that a page of the screen shows, or null. */
    private static View shownClickout(View view) {
        // isShown also requires every ancestor to be visible, so a button inside a hidden
        // container is passed over and the search goes on.
        if (view instanceof Brochure2ClickoutButton && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownClickout(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aClickoutOfAPageOpensItsLinkAndIsTrackedAsALead() throws Exception {
        final Brochure2Activity brochure = Robolectric.buildActivity(Brochure2Activity.class,
                new Intent().putExtra(Brochure2Activity.ARG_BROCHURE_ID, 2001L)).setup().get();
        await("the page's clickout", () -> shownClickout(brochure.getWindow().getDecorView()) != null);

        shownClickout(brochure.getWindow().getDecorView()).performClick();

        assertEquals("http://127.0.0.1:18080/web/shop/brochures/2001/1",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Robolectric only records service starts, so each recorded start of the tracking service
        // is run by hand until none is left; startedService skips other services' starts.
        for (Intent tracking; (tracking = startedService(TrackingService.class)) != null; ) {
            runService(TrackingService.class, tracking);
        }
        await("the lead", () -> {
            for (Map<String, String> tracking : sServer.trackings()) {
                if ("lead".equals(tracking.get("action"))) {
                    return true;
                }
            }
            return false;
        });
    }
}
