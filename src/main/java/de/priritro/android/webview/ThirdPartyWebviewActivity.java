/*
 * Activity that shows a web page passed by an intent. onCreate accepts only the PRODUCTSUMMARY
 * action and takes the search URL, falling back to the handler URL. It inflates its layout into
 * the drawer content, pushes the layout's WebView onto the inherited stack and configures it, adds
 * a uuid parameter for internally whitelisted URLs, then loads the page. It shows an interstitial
 * ad and a banner ad, and the banner pauses, resumes and is destroyed along with the activity. A
 * nested WebViewClient keeps http(s) links inside the WebView, hands other schemes to other apps,
 * drives the loading bar and title, and sends load errors to the inherited retry dialog.
 */
package de.priritro.android.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mirinix.cimTracker.CimTrackerManager;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.ads.AdListener;
import de.priritro.android.ads.InterstitialAd;
import de.priritro.android.location.LocationHistory;
import de.priritro.android.misc.AppSettings;

import timber.log.Timber;

/**
 * Webview class for product info results. The url passed to it is loaded into a
 * standard webview, just like loading a web page in a normal browser.
 *
 *
 */
public class ThirdPartyWebviewActivity extends AbstractWebViewActivity {

    /**
     * Taken from the application object in onCreate and passed to the banner's AdListener.
     */
    private CimTrackerManager mCimTrackerManager;
    private final LocationHistory mLocationHistory;

    /**
     * Null until ButterKnife.bind runs in onCreate. Because onCreate can finish early, before
     * binding, onDestroy checks for null.
     */
    @Bind(R.id.ad_unit)
    PublisherAdView mPublisherAdView;

    /**
     * Default constructor.
     */
    public ThirdPartyWebviewActivity() {
        super();
        // Runs before onCreate, so it may use only the application object, not views.
        final Marktjagd mt = Marktjagd.getContext();
        mLocationHistory = mt.getLocationHistory();
    }

    // ----------------------------------------------------------
    // start region: activity life-cycle methods

    /**
     * Standard Android initialization on creating the activity. In detail it
     * will load the incoming url into the view and load the required settings
     * for the webview
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent intent = getIntent();

        // Any other action ends the activity before any view is set up; Android then goes straight
        // to onDestroy, skipping onResume and onPause.
        if (intent == null || !intent.getAction().equals("de.priritro.android.PRODUCTSUMMARY")) {
            finish();
            return;
        }

        activity = this;

        url = intent.getStringExtra("de.priritro.android.SearchUrl");
        handlerUrl = intent.getStringExtra("de.priritro.android.ResultHandlerUrl");

        // Example: an empty or missing SearchUrl together with a handler URL "/h" makes url "/h";
        // if both are missing, url stays null.
        if (TextUtils.isEmpty(url) && handlerUrl != null) {
            url = handlerUrl;
        }

        // These lookups run before the page layout is inflated below; initWebChromeSettings
        // repeats the loading-bar and progress-bar lookups afterwards.
        wrapper = (ViewGroup) findViewById(R.id.webview_wrapper);
        mLoadingBar = (LinearLayout) findViewById(R.id.lin_loading_bar);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_bar);
        mCimTrackerManager = Marktjagd.getContext().getCimTrackerManager();

        final ViewGroup content = (ViewGroup) findViewById(R.id.content);
        // Order matters: ButterKnife.bind needs ad_unit and addAdditionalWebView needs the
        // WebView, and both exist only after this inflation.
        getLayoutInflater().inflate(R.layout.activity_third_party_webview, content, true);
        ButterKnife.bind(this);
        // Pushes the WebView without loading it. initWebChromeSettings then replaces the chrome
        // client set there with one that also grants storage quota.
        addAdditionalWebView(null);
        initWebChromeSettings();

        // Example: "/p" becomes "/p?&uuid=<id>" and "/p?a=1" becomes "/p?a=1&uuid=<id>". The
        // parameter is added only for URLs on the internal whitelist.
        if (AppSettings.getInstance().matchesInternalWhiteList(url)) {
            if (!url.contains("?")) {
                url = url + "?";
            }
            url = url + "&uuid=" + AppSettings.getInstance().getUserUuid();
        }

        final WebView webView = currentWebView();
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
        }

        // The interstitial is requested first, then the banner is loaded.
        InterstitialAd.getInstance().show("AD_IS_QRURL", null);
        loadAdContent();
    }

    @Override
    protected void onDestroy() {
        // Releases the ad view before the activity is torn down by super.
        if (mPublisherAdView != null) {
            mPublisherAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the banner after the activity, and onPause pauses it before the activity,
        // mirroring each other.
        mPublisherAdView.resume();
    }

    @Override
    protected void onPause() {
        mPublisherAdView.pause();
        super.onPause();
    }

    /**
     * Callback fired at creation of the Menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // Page-specific items come first, then the global items, before super adds its own.
        inflater.inflate(R.menu.thirdpartyview, menu);
        inflater.inflate(R.menu.global, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // ----------------------------------------------------------
    // start region: options and menu handling

    /**
     * Callback for the selection of a menu item. Opens the current url in the
     * browser when requested.
     *
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean returnValue;
        switch (item.getItemId()) {

            // Opens the url field, which holds the initial URL (uuid included) or the last failing
            // URL, not necessarily the page on screen.
            case R.id.item_open_in_browser:
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(myIntent);
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        boolean resultValue = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back walks the current WebView's history; only when it has none does the
                // inherited handling run.
                if (currentWebView().canGoBack()) {
                    currentWebView().goBack();
                    resultValue = true;
                } else {
                    resultValue = super.onKeyDown(keyCode, event);
                }
                break;

            default:
                resultValue = super.onKeyDown(keyCode, event);
        }

        return resultValue;
    }

    private void loadAdContent() {
        // On load failure the banner is hidden. Because the view is made visible right after the
        // request, a failure that comes later hides it again.
        final AdListener listener = new AdListener(mCimTrackerManager, "AD_BANNER_QRURL",
                mPublisherAdView.getAdUnitId()) {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mPublisherAdView.setVisibility(View.GONE);
            }
        };

        mPublisherAdView.setAdListener(listener);
        final PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mPublisherAdView.loadAd(adRequest);

        // Counted once per request, right after loadAd.
        listener.trackAdRequest();

        mPublisherAdView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loading URL as the activity title.
     */
    private void showLoadingToast(String url) {
        setTitle(url);
    }


    /**
     * Both impression hooks do nothing on this screen.
     */
    @Override
    public void didStartPageImpression(String pageUrl, String searchString, String searchOfType) {
    }

    @Override
    public void didUpdatePageImpression(String url, String extraData, String typ) throws Exception {
    }

    private void addAdditionalWebView(@Nullable String openUrl) {
        // Always uses the same layout WebView. Previously pushed views are hidden and this one is
        // pushed, so it is current when initWebViewSettings runs.
        WebView webView = (WebView) findViewById(R.id.web_wiev);
        webView.setWebViewClient(new ThirdPartyWebViewClient());
        webView.setWebChromeClient(priritroWebChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        for (WebView oldWebView : loadedWebViews) {
            oldWebView.setVisibility(View.GONE);
        }
        //attach to list
        loadedWebViews.add(webView);
        //apply settings
        initWebViewSettings();
        //start page load
        webView.setVisibility(View.VISIBLE);
        // With null nothing loads here; onCreate loads the URL itself once the uuid has been
        // added.
        if (openUrl != null) {
            webView.loadUrl(openUrl);
        }
        // Raises the WebView above its siblings and takes focus back, since focus gets lost.
        webView.bringToFront();

        //focus gets lost, so request it manually
        webView.requestFocus(View.FOCUS_DOWN);
    }

    /**
     * Sets the chrome client, storage, cache and cookie settings for the current WebView, then
     * looks up the loading and progress bars again now that the layout is inflated.
     */
    private void initWebChromeSettings() {
        mLoadingBar = (LinearLayout) findViewById(R.id.lin_loading_bar);

        final WebView webView = currentWebView();
        if (webView != null) {
            final Activity thirdPartyActivity = this;
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    thirdPartyActivity.setProgress(newProgress * 100);
                    setLoadingProgress(newProgress);
                }

                @Override
                public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota,
                                                    WebStorage.QuotaUpdater quotaUpdater) {
                    // Grants twice the requested estimate, e.g. a 3 MB estimate gets a 6 MB quota;
                    // onReachedMaxAppCacheSize below does the same with spaceNeeded.
                    quotaUpdater.updateQuota(estimatedSize * 2);
                }

                @Override
                public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                    quotaUpdater.updateQuota(spaceNeeded * 2);
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    Log.d("PRIRITRO", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                    return true;
                }
            });
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            WebSettings webSettings = webView.getSettings();

            webSettings.setJavaScriptEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true);
            // 8 × 1024 × 1024 = 8,388,608 bytes for the application cache.
            int cacheSize = 8 * 1024 * 1024;
            webSettings.setAppCacheMaxSize(cacheSize);
            webSettings.setAppCachePath("/data/data/de.priritro.android/cache");
            // Pages may not read local files.
            webSettings.setAllowFileAccess(false);
            webSettings.setAppCacheEnabled(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            // getDir creates the private "priritro_db" directory if it is missing; its path is
            // used for web databases.
            String dbPath = getApplicationContext().getDir("priritro_db", Context.MODE_PRIVATE).getPath();
            webSettings.setDatabasePath(dbPath);

        }

        mProgressBar = (ProgressBar) findViewById(R.id.loading_bar);

        // Cookies are accepted for pages loaded in this WebView.
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    }

    private final class ThirdPartyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            boolean returnValue = true;

            // non-http urls are handed to other apps
            final String lowerCaseUrl = url.toLowerCase();

            if (!lowerCaseUrl.startsWith("http")) {
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clears any explicit component so the system resolves the intent from the URI
                    // alone.
                    intent.setComponent(null);
                    ThirdPartyWebviewActivity.this.startActivity(intent);

                } catch (final ActivityNotFoundException e) {
                    Timber.w(e, "error launching Intent for url %s", url);
                }

            } else {
                returnValue = false;
            }

            return returnValue;
        }

        /**
         * Callback on loading start, shows the loading bar.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the loading bar and puts the URL in the title for each page start, redirects
            // included.
            mLoadingBar.setVisibility(View.VISIBLE);
            showLoadingToast(url);
        }

        /**
         * Callback on loading end, hides the loading bar.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the loading bar and pushes cookies set during the load to storage.
            mLoadingBar.setVisibility(View.GONE);

            // You may need this if the website shall get cookie data from the
            // app
            CookieSyncManager.getInstance().sync();
        }

        /**
         * Error handling on loading the URL. Will inform the user with a
         * Dialog.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Delegates to the base dialog, which also stores failingUrl for the retry.
            handlePageLoadingError(failingUrl, errorCode);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handler cancels the load. The WebView's current URL, if any, is then
            // handed to another app through ACTION_VIEW.
            super.onReceivedSslError(view, handler, error);

            final String url = view.getUrl();
            if (url != null) {
                final Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(in);
            }
        }
    }


}
