/*
 * Connects a WebView to its result activity: it decides how each navigation is handled, tracks
 * whether a page is loading, and receives page metadata as JSON through a JavaScript bridge
 * registered at construction. shouldOverrideUrlLoading sends callback URLs to CallbackHelper,
 * gives whitelisted URLs to the activity's additional web views, and opens everything else in an
 * external browser. onPageStarted and onPageFinished bracket the loading flag, drive the loading
 * bar and nav title, and after each load run page scripts if the page defines them. setMetaData
 * turns the JSON into menu buttons, a product, share text and a page impression, then applies the
 * UI parts on the UI thread. The activity is held weakly, and each callback does nothing once it
 * is gone.
 */
package de.priritro.android.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.priritro.android.entity.cim.Product;
import de.priritro.android.misc.AppSettings;
import de.priritro.android.misc.CallbackHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * This is the main class that handles interaction with the webapp if available
 */
class WebAppHandler extends WebViewClient implements WebAppInterface {

    /**
     * Holding the activity weakly keeps it collectable; every method reads it once and returns
     * early when get() yields null.
     */
    private final WeakReference<ResultViewActivity> mResultViewActivityWeakReference;

    private final WebView mWebView;

    private Product mPriritroProduct;

    private String mProductPi;
    private String mProductPins;
    private String mProductC;
    private String mProductTitle;
    private String mProductSubTitle;
    private String mProductImageUrl;
    private String mShareText;

    /**
     * True from onPageStarted until onPageFinished or onReceivedError; navigation reads it to
     * report impressions and passes it on to addAdditionalWebView.
     */
    private boolean mIsLoading;
    /**
     * Only stored and returned here; setShouldHandleWebviewNavigation writes it.
     */
    private boolean mShouldHandleWebViewNavigation;
    /**
     * Reflects the last metadata that parsed: true only when WEBAPP_NAVIGATION was exactly 1.
     */
    private boolean mEnableWebAppNavigation;

    /**
     * The activity is only held through a {@link WeakReference}.
     *
     * @param resultViewActivity the activity to pass along
     * @param webView            the webView to get the javascript interface
     */
    public WebAppHandler(ResultViewActivity resultViewActivity, WebView webView) {
        mResultViewActivityWeakReference = new WeakReference<>(resultViewActivity);
        mWebView = webView;

        JSInterface myJSInterface = new JSInterface(this);
        // Exposes a JSInterface wrapping this handler to page scripts under the name
        // "JSInterface".
        mWebView.addJavascriptInterface(myJSInterface, "JSInterface");
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
        // Returning true stops the WebView from loading the URL itself.
        boolean resultValue = false; // false, if webview should handle it
        ResultViewActivity activity = mResultViewActivityWeakReference.get();
        if (activity == null) {
            return false;
        }

        // Callback URLs are never loaded; a null Intent from CallbackHelper means the URL is
        // consumed without starting anything.
        if (CallbackHelper.isCallback(newUrl)) {
            //handle webview url load
            Intent intent = new CallbackHelper(activity).processRequest(newUrl);
            resultValue = true;
            if (intent != null) {
                activity.startActivity(intent);
            }
        } else {
            // A navigation during a load reports an impression carrying only the new URL.
            if (mIsLoading) {
                activity.didUpdatePageImpression(null, null, newUrl);
            }

            // The URL stays in the app only if it is whitelisted and not blacklisted, and
            // addAdditionalWebView's result then decides the return value.
            if (AppSettings.getInstance().matchesWhitelist(newUrl) && !activity.matchesBlacklist(newUrl)) {
                // whitelisted URL: Allow webview to handle it
                resultValue = activity.addAdditionalWebView(newUrl, mIsLoading);
            } else {
                // Ask Android to handle the URL (as it is OUT of the CIM context
                // and is NOT whitelisted)...
                String urlWithUserData = AppSettings.getInstance().matchesWhitelist(newUrl) ? newUrl + (newUrl.contains("?") ? "&" : "?") + "uuid=" + AppSettings.getInstance().getUserUuid() + "&cim_session_id=" + AppSettings.getInstance().getSessionId() : newUrl;
                activity.openBrowser(urlWithUserData);
                // ...but keep the current page!
                resultValue = true;
            }
        }
        return resultValue;

    }

    @Override
    public void onPageStarted(WebView view, String loadingUrl, Bitmap favicon) {
        ResultViewActivity activity = mResultViewActivityWeakReference.get();
        if (activity == null) {
            return;
        }

        mIsLoading = true;

        if (loadingUrl.contains("cim_navtitle") && !loadingUrl.startsWith("data:")) {
            // pages loaded through the "data" protocol are ignored here
            Uri uri = Uri.parse(loadingUrl);
            String cim_navtitle = uri.getQueryParameter("cim_navtitle");
            if (cim_navtitle != null)
                activity.setNavTitle(cim_navtitle);
        }

        activity.enableLoadingBar(true);

        // request the location permission for product "/product/psp" pages
        if (loadingUrl.contains("/product/psp"))
            activity.requestLocationPermission();

    }

    @Override
    public void onPageFinished(WebView view, String urlLoaded) {
        // Cleared before the activity check so the flag resets even when the activity is gone.
        mIsLoading = false;
        ResultViewActivity activity = mResultViewActivityWeakReference.get();
        if (activity == null) {
            return;
        }

        activity.resetTitle();

        Timber.v("onPageFinished: URL: %s", urlLoaded);

        activity.enableLoadingBar(false);

        // Focus is requested explicitly only below Honeycomb.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            view.requestFocus();
        }

        try {
            // The "in window" guard makes this a no-op on pages without getMetaInformation;
            // failures are only logged so the steps after it still run.
            mWebView.loadUrl("javascript:('getMetaInformation' in window) && getMetaInformation()");
        } catch (Exception e) {
            Timber.v(e,"cant load meta information javascript ");
        }

        // Flushes the WebView's cookies to persistent storage after each finished page.
        CookieSyncManager.getInstance().sync();

        // Let the web app set up its own back button handling
        try {
            mWebView.loadUrl("javascript:('androidJsInterfaceHandleBackbutton' in window) && androidJsInterfaceHandleBackbutton()");
        } catch (Exception e) {
            Timber.v(e,"cant load javascript:androidJsInterfaceHandleBackbutton javascript ");
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Same reset as in onPageFinished, so a failed load does not leave navigation treating the
        // page as loading.
        mIsLoading = false;
        ResultViewActivity activity = mResultViewActivityWeakReference.get();
        if (activity == null) {
            return;
        }

        activity.handlePageLoadingError(failingUrl, errorCode);

    }

    @SuppressWarnings("unused")
    @Override
    public void setMetaData(final String pageJson) {
        Timber.i("YOCdebug setMetaData %s", pageJson);
        final ResultViewActivity activity = mResultViewActivityWeakReference.get();
        if (activity == null) {
            return;
        }
        // Filled here and handed to the UI-thread Runnable, which is why it is final.
        final HashMap<String, String> menuButtons = new HashMap<>();

        JSONObject conf;
        try {
            // Malformed JSON returns before any field changes, so the previous product, share text
            // and navigation flag remain.
            conf = new JSONObject(pageJson);
        } catch (JSONException e) {
            Timber.v(e,"failure during metadata json parsing");
            return;
        }

        // optInt yields 0 for a missing or non-numeric value, so any value other than 1 disables
        // web-app navigation.
        mEnableWebAppNavigation = conf.optInt("WEBAPP_NAVIGATION") == 1;

        JSONObject menuData = conf.optJSONObject("ACTION_MENU");
        if (menuData != null) {
            JSONArray buttons = menuData.optJSONArray("BUTTONS");
            if (buttons != null) {
                for (int i = 0; i < buttons.length(); ++i) {
                    JSONObject obj = (JSONObject) buttons.opt(i);
                    // Null entries are skipped.
                    if (obj == null) {
                        continue;
                    }
                    String title = obj.optString("TITLE");
                    String action = obj.optString("ACTION_JS_CALL");
                    // Both title and action must be non-empty; a repeated title overwrites the
                    // earlier action.
                    if (title.length() > 0 && action.length() > 0) {
                        menuButtons.put(title, action);
                    }
                }
            }
        }

        // extract additional product data
        mProductTitle = conf.optString("TITLE");
        // optString returns an empty string, not null, for a missing key, so emptiness is what
        // decides below.
        mProductPi = conf.optString("PI");
        mProductPins = conf.optString("PINS");
        mProductC = conf.optString("C");
        mProductSubTitle = conf.optString("INFOS");
        mProductImageUrl = conf.optString("IMAGE");
        mShareText = conf.optString("SHARE_TEXT");

        if (mShareText != null && mShareText.length() > 0) {
            // All backslashes are stripped; empty share text becomes null so getShareText reports
            // none.
            mShareText = mShareText.replace("\\", "");
        } else {
            mShareText = null;
        }

        String priritroPageType = conf.optString("TRACKING_PAGETYPE");
        String priritroTracTerm = conf.optString("TRACKING_TERM");
        String priritroTrackContext = conf.optString("TRACKING_CONTEXT_INFO");

        // Reset on every parsed call so a page without product data clears the previous product.
        mPriritroProduct = null;

        // A product needs a non-empty PI and TITLE; PINS and C may be empty strings.
        if (mProductPi != null && mProductTitle != null && mProductPi.length() > 0 && mProductTitle.length() > 0 && mProductPins != null && mProductC != null) {
            mPriritroProduct = new Product();
            mPriritroProduct.setTitle(mProductTitle);
            mPriritroProduct.setPi(mProductPi);
            mPriritroProduct.setPins(mProductPins);
            mPriritroProduct.setC(mProductC);

            if (mProductSubTitle != null) {
                mPriritroProduct.setSubtitle(mProductSubTitle);
            }
            if (mProductImageUrl != null) {
                mPriritroProduct.setImageUrl(mProductImageUrl);
            }

            // at least log the product view
            if (priritroPageType == null || priritroPageType.length() == 0) {
                // Default page type for product pages.
                priritroPageType = "PROD";
            }


            if (priritroTracTerm == null || priritroTracTerm.length() == 0) {
                // Example: PI "123" with no TRACKING_TERM gives the term "123".
                priritroTracTerm = mPriritroProduct.getPi();
            }

        }

        // Reported for every parsed call, with empty strings when the page set no tracking data
        // and had no product.
        activity.didUpdatePageImpression(priritroPageType, priritroTracTerm, priritroTrackContext);

        // The Runnable reads mPriritroProduct when it runs, not when it was posted.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setOptionsMenuButtons(menuButtons);

                if (mPriritroProduct != null) {
                    activity.rememberProduct(mPriritroProduct);
                }
            }
        });
    }

    @Override
    public void startManualSearch() {
    }

    /**
     * Performs an internal call to trigger an ad banner for this view.
     *
     * @param trackingType the type of ad banner to track
     * @param adUnitId the dfp identifier to use for the ad banner
     */
    public void triggerAdBanner(final @Nullable String trackingType, final @Nullable String adUnitId) {
        // Both arguments may be null and are passed on unchanged; the banner call is posted to the
        // UI thread.
        final ResultViewActivity activity = mResultViewActivityWeakReference.get();
        if (activity == null) {
            return;
        }
        // perform gui update on ui thread
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.triggerDoubleclickAdBanner(trackingType, adUnitId);
            }
        });
    }

    /**
     * Performs an internal call to trigger an ad interstitial for this view.
     *
     * @param trackingType the type for tracking the ad
     */
    public void triggerAdInterstitial(final @Nullable String trackingType) {
        // Posted to the UI thread like the banner; a null tracking type is passed on as is.
        final ResultViewActivity activity = mResultViewActivityWeakReference.get();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.triggerDoubleclickAdInterstitial(trackingType);
            }
        });
    }

    /**
     * Null until metadata with non-empty SHARE_TEXT has been parsed.
     */
    public String getShareText() {
        return this.mShareText;
    }

    @Override
    public void setShouldHandleWebviewNavigation(boolean shouldHandleWebViewNavigation) {
        this.mShouldHandleWebViewNavigation = shouldHandleWebViewNavigation;
    }

    public boolean getShouldHandleWebviewNavigation() {
        return this.mShouldHandleWebViewNavigation;
    }

    public boolean getEnableWebAppNavigation() {
        // False until metadata has been parsed.
        return mEnableWebAppNavigation;
    }

}
