package de.priritro.android.webview;

import android.webkit.JavascriptInterface;

/**
 * Defines Javascript Methods and their implementations which can be called from WebApps
 *
 */
public class JSInterface {
    final private WebAppHandler mWebAppHandler;

    public JSInterface(final WebAppHandler webAppHandler) {
        mWebAppHandler = webAppHandler;
    }

    /**
     * Javascript Method to start the feature of manual search by a given code (no scanner)
     */
    @JavascriptInterface
    public void callManualSearch() {
        mWebAppHandler.startManualSearch();
    }

    /**
     * Intentionally does nothing.
     */
    @JavascriptInterface
    public void sendTimeForUrl() {
    }

    /**
     * Intentionally does nothing.
     */
    @JavascriptInterface
    public void sendTimeForScan() {
    }

    /**
     * Sets whether the back button should be handled by the navigation inside the WebApp.
     *
     * @param shouldHandle Should the back button call window.history.back inside the WebApp?
     */
    @JavascriptInterface
    public void webViewShouldHandleBackButton(boolean shouldHandle) {
        mWebAppHandler.setShouldHandleWebviewNavigation(shouldHandle);
    }


    @JavascriptInterface
    public void shareShoppingList(String shoppingListId) {
    }

    /**
     * Passes meta data from the WebApp to the handler.
     *
     * @param json meta data from the website
     */
    @JavascriptInterface
    public void loadMetaData(String json) {
        mWebAppHandler.setMetaData(json);
    }


    @JavascriptInterface
    public void triggerAdBanner() {
        mWebAppHandler.triggerAdBanner(null, null);
    }

    @JavascriptInterface
    public void triggerAdInterstitial() {
        mWebAppHandler.triggerAdInterstitial(null);
    }

    @JavascriptInterface
    public void triggerAdBanner(String screenId, String adUnitId) {
        mWebAppHandler.triggerAdBanner(screenId, adUnitId);
    }

    @JavascriptInterface
    public void triggerAdInterstitial(String screenId) {
        mWebAppHandler.triggerAdInterstitial(screenId);
    }
}
