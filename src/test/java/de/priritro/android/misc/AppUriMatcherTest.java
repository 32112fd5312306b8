/*
 * Checks which AppUriMatcher.Listener method a link is routed to, and with which arguments, by
 * recording the call through a dynamic proxy instead of a hand-written listener.
 */
package de.priritro.android.misc;

import android.net.Uri;

import org.junit.Test;

import de.priritro.android.host.AppTest;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class AppUriMatcherTest extends AppTest {

    /**
     * The listener call that the link leads to, e.g. "onBrochure[12, 3]".
     */
    private static String route(String link) {
        final String[] call = new String[1];
        AppUriMatcher.Listener listener = (AppUriMatcher.Listener) Proxy.newProxyInstance(
                AppUriMatcher.Listener.class.getClassLoader(), new Class<?>[]{AppUriMatcher.Listener.class},
                (proxy, method, args) -> {
                    // Records the method name followed by its arguments as Arrays.toString prints
                    // them, or the name alone for a method without parameters. A later call
                    // overwrites an earlier one, and if no method is called the result stays null.
                    call[0] = method.getName() + (args == null ? "" : Arrays.toString(args));
                    return null;
                });
        AppUriMatcher.parse(link == null ? null : Uri.parse(link), listener);
        return call[0];
    }

    @Test
    public void linksRouteToTheirScreensWithTheirIds() {
        // Extra query parameters such as campaign do not change the route.
        assertEquals("onSearch[milch]", route("cim2://search?search_term=milch&campaign=x"));
        assertEquals("onOffersForIndustry[7]", route("cim2://industries/offers?industry_id=7"));
        assertEquals("onStore[42]", route("cim2://stores?store_id=42"));
        assertEquals("onStores", route("cim2://stores"));
        assertEquals("onBrochure[12, 3]", route("cim2://brochures?brochure_id=12&page=3"));
        // A missing page is passed as null rather than the argument being left out.
        assertEquals("onBrochure[12, null]", route("cim2://brochures?brochure_id=12"));
        assertEquals("onHome[null]", route("cim2://home"));
        assertEquals("onOffersForFavoriteStores", route("cim2://favorites/stores/offers"));
    }

    @Test
    public void linksWithoutTheirIdOrOfAnotherSchemeAreInvalid() {
        assertEquals("onInvalidUri[cim2://search]", route("cim2://search"));
        // A known path with a non-numeric id is invalid, as is an unknown path or another scheme,
        // and the link itself is what onInvalidUri receives.
        assertEquals("onInvalidUri[cim2://companies?company_id=abc]", route("cim2://companies?company_id=abc"));
        assertEquals("onInvalidUri[cim2://unknown]", route("cim2://unknown"));
        assertEquals("onInvalidUri[https://www.shopscan.example/search]", route("https://www.shopscan.example/search"));
        assertEquals("onInvalidUri[null]", route(null));
    }
}
