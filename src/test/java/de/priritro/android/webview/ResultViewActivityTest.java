/*
 * Opens ResultViewActivity on a local web page and checks what the page gets from the app: the
 * app's cookies, a WebViewClient that turns cim links into started screens, and a JSInterface
 * whose product metadata reaches the history screen.
 */
package de.priritro.android.webview;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.priritro.android.R;
import de.priritro.android.activity.HistoryActivity;
import de.priritro.android.host.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResultViewActivityTest extends AppTest {

    private static final String PAGE = "http://127.0.0.1:18080/web/coupons";

    /**
     * Searches the view tree depth-first, children in index order, and returns the first WebView
     * it meets, or null when there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        WebView found = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount() && found == null; i++) {
                found = webView(((ViewGroup) view).getChildAt(i));
            }
        }
        return found;
    }

    private static WebView openPage() {
        Intent intent = new Intent("de.priritro.android.PRODUCTSUMMARY")
                .setClass(RuntimeEnvironment.getApplication(), ResultViewActivity.class)
                .putExtra("de.priritro.android.SearchUrl", PAGE);
        // The intent carries both the explicit class and the action, with the page as the search
        // URL extra.
        return webView(Robolectric.buildActivity(ResultViewActivity.class, intent).setup().get().getWindow().getDecorView());
    }

    @Test
    public void thePageGetsTheAppsCookiesAndItsCallbackLinksOpenScreens() throws Exception {
        WebView page = openPage();
        String cookies = CookieManager.getInstance().getCookie(PAGE);
        // The cookie string is the assertion message, so a failure shows what the page actually
        // got.
        assertTrue(cookies, cookies.contains("m=android") && cookies.contains("brand=shopscan"));

        // True means the app handles the cim link itself instead of letting the WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "cim:///?cmd=history"));
        assertEquals(HistoryActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theProductThatTheWebAppDescribesStandsInTheHistory() throws Exception {
        WebView page = openPage();
        ((JSInterface) shadowOf(page).getJavascriptInterface("JSInterface")).loadMetaData(
                "{\"TITLE\": \"Akku-Bohrmaschine 18 V\", \"PI\": \"4006381333931\", \"PINS\": \"EAN\", \"C\": \"DE\"}");

        final HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The history screen's content text is checked through await until it holds the product's
        // title.
        await("the product", () -> texts(history.findViewById(R.id.content)).toString().contains("Akku-Bohrmaschine"));
    }
}
