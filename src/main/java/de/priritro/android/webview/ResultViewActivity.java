/*
 * Shows search and product result pages in a stack of WebViews, each paired with a WebAppHandler
 * kept in mWebAppHandlerMap. onCreate and onNewIntent first pass the intent's URI to
 * AppUriMatcher, which may hand off to another activity. handleIntent then derives the start URL
 * from extras and AppSettings, and addAdditionalWebView builds the first WebView with cookie
 * headers. The back key lets the page handle back first, then walks WebView history, then pops
 * stacked WebViews with a slide animation, and finishes once none remain. The activity also hosts
 * a DoubleClick banner, an interstitial menu mode, a share action fed by the handler's share text,
 * and a camera capture returned to page JavaScript as Base64.
 */
package de.priritro.android.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mirinix.cimTracker.CimTrackerManager;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.activity.FavoriteStoreListActivity;
import de.priritro.android.activity.MainActivity;
import de.priritro.android.activity.OfferListActivity;
import de.priritro.android.activity.ProductActivity;
import de.priritro.android.activity.ScanActivity;
import de.priritro.android.activity.ShoppingListActivity;
import de.priritro.android.activity.StoreActivity;
import de.priritro.android.activity.StoreListActivity;
import de.priritro.android.ads.AdListener;
import de.priritro.android.ads.InterstitialAd;
import de.priritro.android.brochure2.Brochure2Activity;
import de.priritro.android.cim_notifications.Helper;
import de.priritro.android.entity.cim.Product;
import de.priritro.android.location.LocationHistory;
import de.priritro.android.misc.AppSettings;
import de.priritro.android.misc.AppUriMatcher;
import de.priritro.android.misc.CallbackHelper;
import de.priritro.android.misc.FavoritesManager;
import de.priritro.android.misc.Utils;
import de.priritro.android.provider.RememberedProductProvider;
import de.priritro.android.tracking.PageImpressionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public final class ResultViewActivity extends AbstractWebViewActivity {
    /**
     * Selects in showAnimation whether the top WebView is removed with the back slide or the
     * current one is animated forward.
     */
    public enum AnimationDirection {
        DIRECTION_FORWARD,
        DIRECTION_BACKWARD
    }

    /**
     * Static, so every instance in the process shares it and it stays set until the process ends;
     * requestLocationPermission uses it to ask at most once.
     */
    private static boolean locationPermissionRequestedThisSession = false;

    /**
     * Filled by the generated ViewBinder during ButterKnife.bind in onCreate, and null before that
     * call.
     */
    @Bind(R.id.ad_unit)
    PublisherAdView mPublisherAdView;
    private final LocationHistory mLocationHistory;
    private ProgressDialog mProgressDialog;

    private ShareActionProvider mShareActionProvider;
    /**
     * Set only when no ShareActionProvider exists; the share menu item then opens a chooser with
     * this intent.
     */
    private Intent mShareIntent;

    /**
     * Last title passed through the overridden setTitle; tearDownMenuInterstitial puts it back on
     * the action bar after the advertisement caption.
     */
    private CharSequence mOldTitle;
    /**
     * Chooses between the interstitial and the normal result menu resource in onCreateOptionsMenu.
     */
    private boolean mInterstitialIsCurrentlyShown;
    private Animation mBackAnimation;
    private Animation mForwardAnimation;
    private PageImpressionManager mPageImpressionManager;
    private CimTrackerManager mCimTrackerManager;

    /**
     * A "file:" URI string of the capture target, set by createImageFile and cleared once
     * onActivityResult reads the image.
     */
    private String mCurrentPhotoPath;
    /**
     * Names of page JavaScript functions, together with the max width string, kept between
     * starting the camera or its permission request and handling the result.
     */
    private String mCurrentSuccessCallback;
    private String mCurrentErrorCallback;
    private String mCurrentMaxWidth;

    /**
     * Gives back handling and share setup the WebAppHandler of a WebView; entries are added in
     * initializeAndAddWebView, and the map itself is created lazily in handleIntent.
     */
    private Map<WebView, WebAppHandler> mWebAppHandlerMap;

    public ResultViewActivity() {
        // Runs at construction, so Marktjagd's context must already be available when the activity
        // is instantiated.
        mLocationHistory = Marktjagd.getContext().getLocationHistory();
    }

    @Override
    protected void onDestroy() {

        // The map is created in handleIntent, hence the null check.
        if (mWebAppHandlerMap != null) {
            mWebAppHandlerMap.clear();
        }

        // The banner is destroyed before the superclass teardown; the field is null if binding
        // never happened.
        if (mPublisherAdView != null) {
            mPublisherAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // The field is nulled after dismissing, so a second stop does nothing.
        dismissProgressDialog();
        super.onStop();
    }

    @SuppressWarnings("ConstantConditions")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT >= 19) {
        }

        super.onCreate(savedInstanceState);
        Uri uri = getUriFromIntent(getIntent());

        if (uri != null) {
            // AppUriMatcher calls one listener method; the navigation methods start another
            // activity and finish this one, and callback URLs may also finish it, while other URIs
            // fall through to the WebView setup below.
            AppUriMatcher.parse(uri, new UriMatcherListener(uri));
        }

        // The result layout is inflated into the content container; ButterKnife.bind has to come
        // after it because R.id.ad_unit is part of that layout.
        ViewGroup root = (ViewGroup) findViewById(R.id.content);
        //noinspection ConstantConditions
        getLayoutInflater().inflate(R.layout.activity_result_view, root, true);
        ButterKnife.bind(this);

        Marktjagd app = Marktjagd.getContext();
        mCimTrackerManager = app.getCimTrackerManager();
        mPageImpressionManager = app.getPageImpressionManager();

        // These inherited fields must be set before handleIntent, which adds WebViews to wrapper
        // and copies mWebView's layout parameters.
        wrapper = (ViewGroup) findViewById(R.id.wrapper);
        mLoadingBar = (LinearLayout) findViewById(R.id.lin_loading_bar);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_bar);

        mWebView = (WebView) this.findViewById(R.id.web_view);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT < 16) {
            // Alpha 1 of 255 gives a nearly transparent black background below API 16.
            mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        }

        mBackAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_right);
        // The listeners, which toggle the loading bar and WebView visibility, are attached only
        // when loading returned an animation.
        if (mBackAnimation != null) {
            mBackAnimation.setAnimationListener(backListener);
        }

        mForwardAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_left);
        if (mForwardAnimation != null) {
            mForwardAnimation.setAnimationListener(mForwardListener);
        }

        // accept cookies
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        Intent intent = getIntent();
        // Runs last because it needs wrapper, mWebView, the cookie manager and the tracking
        // managers set above.
        handleIntent(intent);
    }

    @Nullable
    private static Uri getUriFromIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            final String url = intent.getStringExtra("de.priritro.android.SearchUrl");
            if (!TextUtils.isEmpty(url)) {
                uri = Uri.parse(url);
            }
        }
        return uri;
    }

    /**
     * If adUnitId is set, will also override xml default.
     */
    public void triggerDoubleclickAdBanner(@Nullable String trackingType, @Nullable String adUnitId) {
        // An empty or null trackingType falls back to AD_BANNER_PROD.
        if (TextUtils.isEmpty(trackingType)) {
            trackingType = "AD_BANNER_PROD";
        }

        // The override has to happen before the listener is built, because the listener receives
        // the ad unit id at construction.
        if (!TextUtils.isEmpty(adUnitId)) {
            mPublisherAdView.setAdUnitId(adUnitId);
        }

        // On a failed load the banner is hidden again, undoing the VISIBLE set at the end of this
        // method.
        final AdListener listener = new AdListener(mCimTrackerManager, trackingType, mPublisherAdView.getAdUnitId()) {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mPublisherAdView.setVisibility(View.GONE);
            }
        };

        mPublisherAdView.setAdListener(listener);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();

        // Tracking follows right after the load starts, and the banner is shown before any result
        // arrives, so a later failure callback hides it.
        mPublisherAdView.loadAd(adRequest);
        listener.trackAdRequest();
        mPublisherAdView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses AD_IS_PROD when no tracking type is given and leaves the display to the InterstitialAd
     * singleton.
     */
    public void triggerDoubleclickAdInterstitial(@Nullable String trackingType) {
        if (TextUtils.isEmpty(trackingType)) {
            trackingType = "AD_IS_PROD";
        }

        InterstitialAd.getInstance().show(trackingType, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cookies are set and the title is recomputed on every start, so coming back from another
        // activity refreshes both.
        createCookie();
        resetTitle();
    }

    /**
     * Copies the intent extras into inherited fields and opens the first WebView; onNewIntent
     * destroys the previous WebViews first, so addAdditionalWebView sees an empty stack and
     * creates a new one.
     */
    private void handleIntent(Intent intent) {

        if (mWebAppHandlerMap == null) {
            mWebAppHandlerMap = new HashMap<>();
        }

        // activity is the inherited field used as the context by the permission and scan code in
        // onOptionsItemSelected.
        activity = this;

        String rawPi = intent.getStringExtra("PI");

        // pad 12-digit codes to 13 digits
        if (rawPi != null && rawPi.length() == 12) {
            // Example: "123456789012" has 12 digits and becomes "0123456789012"; values of any
            // other length stay as they are.
            rawPi = "0" + rawPi;
        }

        pi = rawPi;
        // Missing PINS and C extras default to EAN and DE.
        pins = originalOrDefault(intent.getStringExtra("PINS"), "EAN");
        c = originalOrDefault(intent.getStringExtra("C"), "DE");
        url = intent.getStringExtra("de.priritro.android.SearchUrl");
        addLocation = intent.getBooleanExtra("de.priritro.android.addLocationToUrl", false);
        mStaticTitle = intent.getStringExtra("barcode.intent.extra.PAGE_TITLE");
        String searchSource = intent.getStringExtra("de.priritro.android.SearchSource");

        Helper.trackNotificationClick(intent, mCimTrackerManager);

        // A non-empty pi registers a raw product entry through RememberedProductProvider with the
        // resolved pins and c.
        if (!TextUtils.isEmpty(pi)) {
            Product priritroProduct = new Product();
            priritroProduct.setTitle(pi);
            priritroProduct.setPi(pi);
            priritroProduct.setPins(pins);
            priritroProduct.setC(c);

            RememberedProductProvider.createRawProduct(pi, pins, c, this);
        }

        // Without a SearchUrl extra the URL is the base URL plus the relative search URL for pi
        // and the search source; when that relative URL is null, url becomes empty rather than
        // null.
        if (url == null) {
            String productUrl = AppSettings.getInstance().getRelativeSearchUrl(pi, searchSource);
            url = (productUrl == null) ? "" : AppSettings.getInstance().getBaseUrl() + productUrl;
        }

        initialHtml = intent.getStringExtra("barcode.intent.extra.INITIAL_HTML");
        initialPageToLoad = intent.getStringExtra("barcode.intent.extra.INITAL_PAGE_TO_LOAD");
        searchString = intent.getStringExtra("de.priritro.android.SearchString");
        handlerUrl = intent.getStringExtra("de.priritro.android.ResultHandlerUrl");

        // still empty?
        if (url.length() == 0 && handlerUrl != null) {
            // Example: with no SearchUrl and no relative search URL, url is "", so the
            // ResultHandlerUrl extra is loaded instead; if that is missing too, the empty string
            // is loaded.
            url = handlerUrl;
        }

        // Goes through the overridden setTitle, so the search string also becomes mOldTitle.
        setTitle(searchString);

        Timber.v(url);

        // true skips a new page impression for this initial load.
        addAdditionalWebView(url, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // remove and destroy all loaded web views
        for (WebView wv : loadedWebViews) {
            // Each view leaves the wrapper before it is destroyed, and the list is cleared
            // afterwards, so handleIntent starts with no loaded WebViews.
            wrapper.removeView(wv);
            wv.removeAllViews();
            wv.destroy();
        }
        loadedWebViews.clear();

        Uri uri = getUriFromIntent(intent);
        if (uri != null) {
            AppUriMatcher.parse(uri, new UriMatcherListener(uri));
        }

        handleIntent(intent);
        // setIntent runs after handling, so later getIntent calls, such as the restart after a
        // location permission answer, replay this intent.
        setIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For back, the order is: web app handling, then WebView history, then the WebView stack,
        // then the default back behaviour.
        boolean resultValue;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A true result means the page's web app takes over back navigation and the key is
                // consumed.
                resultValue = webViewShouldHandleBack();
                if (resultValue) {
                    return resultValue;
                }

                // Without a current WebView the key stays unconsumed and the false from
                // webViewShouldHandleBack is returned.
                WebView currentWebView = currentWebView();

                if (currentWebView != null) {

                    WebAppHandler webAppHandler = mWebAppHandlerMap.get(currentWebView);

                    if (currentWebView.canGoBack()) {
                        String previousUrl = null;
                        // The previous URL is read before goBack so that the replaced page
                        // impression and the metadata request refer to the page being returned to;
                        // when it stays null, requestCheckingMetadata falls back to the WebView's
                        // URL.
                        WebBackForwardList mWebBackForwardList = currentWebView.copyBackForwardList();
                        if (mWebBackForwardList.getCurrentIndex() > 0) {
                            previousUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
                        }

                        currentWebView.goBack();

                        mPageImpressionManager.replacePageImpression(this, null, previousUrl, null);
                        requestCheckingMetadata(currentWebView, previousUrl);
                        resultValue = true;
                    } else if (currentWebView.canGoBack() && webAppHandler != null && !webAppHandler.getEnableWebAppNavigation() && !isCallBackHandlerPage()) {
                        currentWebView.goBack();
                        resultValue = true;
                    } else {
                        // With more than one stacked WebView the top one is removed with the back
                        // animation and false is returned; with only one, the superclass handles
                        // back.
                        if (loadedWebViews.size() > 1) {
                            resultValue = false;
                            showAnimation(AnimationDirection.DIRECTION_BACKWARD);
                        } else {
                            resultValue = super.onKeyDown(keyCode, event);
                        }
                    }
                }
                break;
            default:
                resultValue = super.onKeyDown(keyCode, event);
                break;
        }
        return resultValue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // The interstitial menu replaces the result menu while the advertisement caption is shown;
        // the global menu is appended in both cases.
        inflater.inflate(mInterstitialIsCurrentlyShown ? R.menu.resultview_interstitial : R.menu.resultview, menu);

        inflater.inflate(R.menu.global, menu);

        // will be handled in onPrepareOptionsMenu(Menu menu)

        MenuItem item = menu.findItem(R.id.menu_item_share);
        // Keeps the provider for setShareIntent; without a share item the previous provider
        // reference stays in place.
        if (item != null) {
            mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean onPrepareOptionsMenu;

        // Custom buttons set by the page take the place of the share setup.
        if (getCustomMenuButtons().size() > 0) {
            // Items with id 0 or 1 are the ones added below, so removing them first keeps repeated
            // invalidateOptionsMenu calls from stacking duplicates; the loop runs backwards so
            // removals do not shift items not yet visited.
            for (int i = menu.size() - 1; i >= 0; i--) {
                int itemId = menu.getItem(i).getItemId();
                if (itemId == 0 || itemId == 1) {
                    menu.removeItem(itemId);
                }
            }
            for (Object o : getCustomMenuButtons().entrySet()) {
                Map.Entry<?, ?> pairs = (Map.Entry<?, ?>) o;
                Timber.v("Key: %s - Value: %s", pairs.getKey(), pairs.getValue());

                // the scan-to-list action is shown as an icon
                if (pairs.getValue().equals("shoppingListDispatcher.trigger(\"iPhonedidPressScanToList\")")) {
                    // Only the exact scan-to-list JavaScript value gets id 0 and an icon that is
                    // always shown; every other entry becomes a plain item with id 1, titled by
                    // its key.
                    menu.add(0, 0, 0, (String) pairs.getKey()).setIcon(R.drawable.ic_ean_code_icon_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    continue;
                }

                menu.add(0, 1, 0, (CharSequence) pairs.getKey());
            }
            onPrepareOptionsMenu = super.onPrepareOptionsMenu(menu);
        } else {
            setupShareIntent(menu);
            onPrepareOptionsMenu = super.onPrepareOptionsMenu(menu);
        }
        return onPrepareOptionsMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // search for custom menu items with name of menu item
        if (getCustomMenuButtons().size() > 0) {
            for (Object o : getCustomMenuButtons().entrySet()) {
                Map.Entry<?, ?> pairs = (Map.Entry<?, ?>) o;
                Timber.v("Key: %s - Value: %s", pairs.getKey(), pairs.getValue());

                // Matches an entry whose key is the same object as the item's title, the key
                // having been used as the title in onPrepareOptionsMenu.
                if (pairs.getKey() == item.getTitle()) {
                    // START_NEW_SCAN opens ScanActivity, or first requests camera permission when
                    // it is missing; any other value runs as JavaScript in the current WebView.
                    if (pairs.getValue().equals("START_NEW_SCAN")) {
                        // request camera permissions if not already granted
                        if (!Utils.hasCameraPermission(activity)) {
                            Utils.requestCameraPermissionForScan(activity);
                            return handled;
                        }
                        Intent intent = new Intent(activity, ScanActivity.class);
                        startActivity(intent);
                        return handled;
                    }
                    WebView currentWebView = currentWebView();
                    if (currentWebView != null) {
                        currentWebView.loadUrl("javascript:" + pairs.getValue());
                    }
                    return handled;
                }
            }
        }

        // Reached only when no custom entry matched, because a custom match returns true above.
        switch (item.getItemId()) {
            case R.id.menu_item_share:
                // mShareIntent is set only when there was no ShareActionProvider, so this chooser
                // is the fallback share path.
                if (mShareIntent != null) {
                    startActivity(Intent.createChooser(mShareIntent, getString(R.string.webview_msg_selector_share_product)));
                }
                break;
            case R.id.item_close_ad:
                tearDownMenuInterstitial();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Switches the screen into interstitial mode: the action bar shows only the title, and
     * invalidateOptionsMenu swaps in the interstitial menu.
     */
    public void setupMenuInterstitial() {
        mInterstitialIsCurrentlyShown = true;

        // Calls super.setTitle directly so the advertisement caption does not overwrite mOldTitle,
        // which tearDownMenuInterstitial restores.
        super.setTitle(getString(R.string.webview_advertisement_caption));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        }

        invalidateOptionsMenu();
    }

    public void tearDownMenuInterstitial() {
        // Has a visible effect only in interstitial mode, where it restores the saved title, the
        // home-as-up display options and the normal menu.
        if (mInterstitialIsCurrentlyShown) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                if (mOldTitle != null) {
                    actionBar.setTitle(mOldTitle);
                }
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            }
            // Cleared after restoring, so the next setTitle call records a fresh title.
            mOldTitle = null;
            mInterstitialIsCurrentlyShown = false;
            invalidateOptionsMenu();
        }
        mInterstitialIsCurrentlyShown = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Timber.v("Requestcode: " + requestCode);
        switch (requestCode) {
            // 3 is the request code startImagePickerForResult uses for the camera capture.
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    // Without a stored path or success callback the result is ignored and the
                    // stored fields stay as they were.
                    if (mCurrentPhotoPath != null && mCurrentSuccessCallback != null) {
                        Uri imageUri = android.net.Uri.parse(mCurrentPhotoPath);
                        // The path is cleared before decoding, so a later result cannot reuse the
                        // same file.
                        mCurrentPhotoPath = null;
                        Bitmap image = null;
                        try {
                            image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                        } catch (IOException e) {
                            Log.e("ResultView", "Error retrieving captured image: " + e.getMessage());
                        }

                        if (image != null) {
                            // On success the page's success function receives the Base64 JPEG, and
                            // the remaining camera state is cleared afterwards.
                            callbackJsWithImage(mCurrentSuccessCallback, image);

                            // cleanup
                            mCurrentSuccessCallback = null;
                            mCurrentErrorCallback = null;
                            mCurrentMaxWidth = null;
                        } else {
                            if (mCurrentErrorCallback != null) {
                                // Example: an error callback named onErr is run as "onErr();".
                                runJavascriptOnPage(mCurrentErrorCallback + "();");
                            }

                            // cleanup
                            mCurrentSuccessCallback = null;
                            mCurrentErrorCallback = null;
                            mCurrentMaxWidth = null;
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // do nothing
                } else {
                    // Any result other than OK or cancelled calls the error function and clears
                    // all four fields; a cancel keeps them until the next capture overwrites them.
                    if (mCurrentErrorCallback != null) {
                        runJavascriptOnPage(mCurrentErrorCallback + "();");

                        // cleanup
                        mCurrentErrorCallback = null;
                        mCurrentSuccessCallback = null;
                        mCurrentPhotoPath = null;
                        mCurrentMaxWidth = null;
                    }
                }
                break;
        }
    }

    private void callbackJsWithImage(String actionToExecute, Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The width limit defaults to 1200; mCurrentMaxWidth must parse as an int, since parseInt
        // throws otherwise, and 0, negative values and values over 1200 fall back to 1200, so
        // "800" gives 800 and "2000" gives 1200.
        int maxWidth = 1200;
        if (mCurrentMaxWidth != null) {
            maxWidth = Integer.parseInt(mCurrentMaxWidth);
        }
        if (maxWidth <= 0 || maxWidth > 1200) {
            maxWidth = 1200;
        }

        Bitmap resizedImage = resizeBitmap(image, maxWidth);
        // JPEG at quality 70; NO_WRAP keeps the Base64 text on one line so it fits inside the
        // quoted JavaScript argument.
        resizedImage.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP).trim();
        // Example: actionToExecute "onPhoto" yields onPhoto("<base64>"); which runJavascriptOnPage
        // then executes.
        String loadCommand = actionToExecute + "(\"" + encodedImage + "\");";

        runJavascriptOnPage(loadCommand);
    }

    /**
     * Scales so that the longer side equals maxSize, keeping the aspect ratio, and returns images
     * within maxSize on both sides unchanged; 4000x3000 with 1200 gives ratio 0.3 and 1200x900,
     * 3000x4000 gives 900x1200, and square images take the height branch.
     */
    private Bitmap resizeBitmap(Bitmap image, int maxSize) {
        int origWidth = image.getWidth(), origHeight = image.getHeight();
        if (origHeight > maxSize || origWidth > maxSize) {
            final float ratio;
            int newWidth, newHeight;
            if (origWidth > origHeight) {
                newWidth = maxSize;
                ratio = (float) newWidth / origWidth;
                // The int cast truncates, so fractional pixels are dropped.
                newHeight = (int) (origHeight * ratio);
            } else {
                newHeight = maxSize;
                ratio = (float) newHeight / origHeight;
                newWidth = (int) (origWidth * ratio);
            }
            // The filter argument false scales without bilinear filtering.
            image = Bitmap.createScaledBitmap(image, newWidth, newHeight, false);
        }

        return image;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void runJavascriptOnPage(String command) {
        WebView currentWebView = currentWebView();
        if (currentWebView != null) {
            currentWebView.getSettings().setJavaScriptEnabled(true);
            currentWebView.loadUrl("javascript:" + command);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the banner paused in onPause, then reports the current page again and asks it
        // for meta information.
        mPublisherAdView.resume();
        configurePageImpressionForWebView(currentWebView());
    }

    /**
     * Updates the page impression, rather than replacing it, with the WebView's URL, then calls
     * getMetaInformation only if the page defines it; the 'in window' guard makes the script a
     * no-op on other pages.
     */
    private void configurePageImpressionForWebView(@Nullable WebView webView) {
        if (webView != null) {
            String webViewUrl = webView.getUrl();
            mPageImpressionManager.updatePageImpression(this, null, webViewUrl, null);
            webView.loadUrl("javascript:('getMetaInformation' in window) && getMetaInformation()");
        }
    }

    public void requestLocationPermission() {
        // only request once per session
        if (!locationPermissionRequestedThisSession && !Utils.hasLocationPermission(this)) {
            Utils.requestLocationPermission(this);
            locationPermissionRequestedThisSession = true;
        }
    }

    @Override
    protected void onPause() {
        mPublisherAdView.pause();
        super.onPause();
    }

    /**
     * The static title from the intent wins; otherwise the current WebView's title is used, and a
     * missing WebView keeps the previous productTitle. Empty titles and titles that look like URLs
     * fall back to the app name.
     */
    public void resetTitle() {
        if (!TextUtils.isEmpty(mStaticTitle)) {
            productTitle = mStaticTitle;
        } else {
            WebView current = currentWebView();
            if (current != null) {
                productTitle = current.getTitle();
            }
        }

        String actionBarTitle;

        if (TextUtils.isEmpty(productTitle) || isUrl(productTitle)) {
            actionBarTitle = getString(R.string.app_name);
        } else {
            actionBarTitle = productTitle;
        }

        setActionBarTitle(actionBarTitle, null);
    }

    private boolean isUrl(@NonNull String title) {
        return title.matches("^http.*|^www.*");
    }

    /**
     * Returns true only when no WebView was loaded and a new one was created; otherwise it may
     * reset cookies and record a page impression, but loads nothing.
     */
    public boolean addAdditionalWebView(String urlToLoad, boolean skipNewPageImpression) {
        boolean addANewWebview = false;

        int webViewCount = loadedWebViews == null ? 0 : loadedWebViews.size();

        // only add a new WebView when none is loaded yet
        if (webViewCount == 0) {
            addANewWebview = true;
        }

        // Cookies are rebuilt from scratch for the first WebView and whenever location is
        // disabled; removeAllCookie clears the manager before createCookie adds the current ones.
        if (webViewCount == 0 || !AppSettings.getInstance().getLocationEnabled()) {
            if (cookieManager != null) {
                cookieManager.removeAllCookie();
            }
            createCookie();
        }

        String pageType = "EXTERNAL";

        // pages on the base url (except redirects) get no explicit page type
        if (urlToLoad != null && urlToLoad.startsWith(AppSettings.getInstance().getBaseUrl()) && !urlToLoad.contains("/redirect/")) {
            pageType = null;
        }

        // handleIntent passes true, so the initial load records no page impression here.
        if (!skipNewPageImpression) {
            mPageImpressionManager.replacePageImpression(this, pageType, urlToLoad, null);
        }

        // animate forward when adding to already loaded web views
        if (webViewCount > 0 && addANewWebview) {
            showAnimation(AnimationDirection.DIRECTION_FORWARD);
        }

        // With the SSL flag set, the https form of one fixed host prefix is rewritten to http;
        // other https URLs stay as they are.
        if (AppSettings.DOES_NOT_SUPPORT_SSL_PROPERLY && urlToLoad != null && urlToLoad.startsWith("https://")) {
            urlToLoad = urlToLoad.replace("https://www.scanner-app.example", "http://www.scanner-app.example");
        }

        if (addANewWebview) {
            initializeAndAddWebView(urlToLoad);
        }

        return addANewWebview;
    }

    /**
     * Creates the WebView with its WebAppHandler as client, hides the layout template and all
     * stacked WebViews, inserts the new view at index 0 of wrapper, appends it to loadedWebViews,
     * then loads the URL with a Cookie header.
     */
    private void initializeAndAddWebView(String urlToLoad) {
        // INITIALIZE a NEW WebView
        WebView newWebView = new WebView(this);

        // The layout template mWebView serves only for its layout parameters here and is hidden
        // below.
        ViewGroup.LayoutParams lParams = mWebView.getLayoutParams();

        WebAppHandler webAppHandler = new WebAppHandler(this, newWebView);
        // Keyed by the view, so back handling and share setup can find this handler through
        // currentWebView().
        mWebAppHandlerMap.put(newWebView, webAppHandler);

        // add WebViewClient and WebChromeClient
        newWebView.setWebViewClient(webAppHandler);
        newWebView.setWebChromeClient(priritroWebChromeClient());

        newWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mWebView.setVisibility(View.GONE);

        for (WebView mW : loadedWebViews) {
            mW.setVisibility(View.GONE);
        }

        wrapper.addView(newWebView, 0, lParams);

        loadedWebViews.add(newWebView);

        initWebViewSettings();

        Map<String, String> baseCookieValue = AppSettings.getInstance().currentCookieValues();
        // Location values are merged last, so on equal keys they replace the current cookie
        // values.
        baseCookieValue.putAll(AppSettings.getInstance().locationCookieValues());

        // create cookies
        StringBuilder cookieValue = new StringBuilder();
        // Each entry adds "; key=value", so {a=1, b=2} gives "; a=1; b=2" in the map's iteration
        // order, with a leading separator.
        for (Map.Entry<String, String> entrySet : baseCookieValue.entrySet()) {
            cookieValue.append(String.format("; %s=%s", entrySet.getKey(), entrySet.getValue()));
        }

        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Cookie", cookieValue.toString());

        newWebView.setVisibility(View.VISIBLE);

        // The cookies go out as a request header of this load, in addition to those stored in the
        // CookieManager.
        newWebView.loadUrl(urlToLoad, headerMap);
        newWebView.requestFocus(View.FOCUS_DOWN);
        newWebView.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT < 16) {
            //noinspection deprecation
            newWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        }

        Timber.v("Visible?: %s", newWebView.getVisibility() == View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Every title set through here is remembered for tearDownMenuInterstitial; only
        // setupMenuInterstitial bypasses it with super.setTitle.
        mOldTitle = title;
    }

    public void setNavTitle(String title) {
        // Delegates to setTitle, so the value is remembered in mOldTitle too.
        setTitle(title);
    }

    public void setOptionsMenuButtons(Map<String, String> menuButtons) {
        // Stores the page's menu buttons and rebuilds the menu, which reruns onPrepareOptionsMenu
        // with the new entries.
        setButtonSet(menuButtons);
        invalidateOptionsMenu();
    }

    /**
     * Backward removes the top WebView and reveals the next one, finishing the activity when none
     * is left; forward only animates the current WebView.
     */
    private void showAnimation(AnimationDirection animationDirection) {
        WebView webView;
        if (animationDirection == AnimationDirection.DIRECTION_BACKWARD) {
            deleteCurrentWebView();

            if (currentWebView() == null) {
                finish();
            } else {
                webView = currentWebView();
                if (webView != null) {
                    String url = webView.getUrl();
                    // go back further if the web view has no content or is blank
                    if ((webView.getContentHeight() == 0 || url == null || url.equals("about:blank")) && loadedWebViews.size() > 0) {
                        showAnimation(animationDirection);
                        return;
                    }
                    webView.setVisibility(View.VISIBLE);
                    // backListener hides the loading bar when the slide ends and calls
                    // viewDidAppear in the page.
                    webView.startAnimation(mBackAnimation);
                    resetTitle();
                } else {
                    finish();
                }
            }
        } else if (animationDirection == AnimationDirection.DIRECTION_FORWARD) {
            webView = currentWebView();
            if (webView != null) {
                webView.startAnimation(mForwardAnimation);
            }
        }
    }

    /**
     * Hides the current WebView and shows the loading bar while the slide runs, then shows the
     * WebView again at the end; this listener leaves the loading bar visible.
     */
    private final Animation.AnimationListener mForwardListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            WebView webView = currentWebView();
            if (webView != null) {
                webView.setVisibility(View.GONE);
            }

            mLoadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            WebView webView = currentWebView();
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Acts only at the end: the loading bar is hidden and the page's viewDidAppear is called, with
     * any exception from loadUrl only logged.
     */
    private final Animation.AnimationListener backListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mLoadingBar.setVisibility(View.GONE);
            final WebView webView = currentWebView();
            if (webView != null) {
                try {
                    webView.loadUrl("javascript:viewDidAppear()");
                } catch (Exception e) {
                    Timber.w(e, "JS Console error");
                }
            }
        }
    };

    private void dismissProgressDialog() {
        // The field is nulled after dismissing, so repeated calls do nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void rememberProduct(Product p) {
        Timber.v("remembering Product: " + p.toString());
        // Stores or updates the product through RememberedProductProvider with this activity as
        // context.
        RememberedProductProvider.rememberOrUpdateProduct(p, this, true);
    }

    @Override
    public void didStartPageImpression(String term, String pageType, String context) {
        mPageImpressionManager.replacePageImpression(this, pageType, context, term);
    }

    @Override
    public void didUpdatePageImpression(String pageType, String term, String contextInfo) {
        mPageImpressionManager.updatePageImpression(this, pageType, contextInfo, term);
    }

    /**
     * Hides the current WebView, removes and destroys the last entry of loadedWebViews, then
     * reports the WebView that becomes current with a replaced page impression and a metadata
     * request.
     */
    private void deleteCurrentWebView() {
        WebView current = currentWebView();
        if (current != null && loadedWebViews.size() > 0) {
            current.setVisibility(View.GONE);

            WebView webViewToDestroy = loadedWebViews.get(loadedWebViews.size() - 1);

            // The view leaves the wrapper before it is destroyed and the list entry is removed
            // after, so currentWebView() below sees the shortened stack.
            wrapper.removeView(webViewToDestroy);
            webViewToDestroy.removeAllViews();
            webViewToDestroy.destroy();

            loadedWebViews.remove(loadedWebViews.size() - 1);

            String previousUrl;
            WebView previousWebview = currentWebView();

            if (previousWebview != null) {
                previousUrl = previousWebview.getUrl();
                mPageImpressionManager.replacePageImpression(this, null, previousUrl, null);
                requestCheckingMetadata(previousWebview, previousUrl);
            }
        }
    }

    /**
     * A null or empty URL falls back to the WebView's own URL; the script runs only when some URL
     * exists, and it calls getMetaInformation only if the page defines it.
     */
    private void requestCheckingMetadata(WebView webView, @Nullable String url) {
        if ((url == null || url.length() == 0) && webView != null) {
            url = webView.getUrl();
        }

        // injecting js to webview in order to check javascript function 'getMetaInformation'
        if (url != null && url.length() > 0 && webView != null) {
            webView.loadUrl("javascript:('getMetaInformation' in window) && getMetaInformation()");
        }
    }

    /**
     * Returns true only when the current WebView's handler enables web app navigation, asks to
     * handle WebView navigation and the URL passes matchesWhitelist. Separately, whenever a
     * current WebView exists, the page's shouldWebappHandleBackButton is called, guarded so pages
     * without it are unaffected.
     */
    private boolean webViewShouldHandleBack() {
        boolean resultValue = false;
        WebView currentWebView = currentWebView();
        if (currentWebView != null) {
            WebAppHandler webAppHandler = mWebAppHandlerMap.get(currentWebView);
            if (webAppHandler != null) {
                if (webAppHandler.getEnableWebAppNavigation() && webAppHandler.getShouldHandleWebviewNavigation() && matchesWhitelist(currentWebView.getUrl())) {
                    resultValue = true;
                } else {
                    resultValue = false;
                }
            }
            currentWebView.loadUrl("javascript:('shouldWebappHandleBackButton' in window) && shouldWebappHandleBackButton()");
        }

        return resultValue;
    }

    private boolean isCallBackHandlerPage() {
        // A handler URL from the intent marks the page as a callback handler page.
        return handlerUrl != null;
    }

    /**
     * Creates a uniquely named .jpg in the external cache directory, makes it writable for all
     * users and stores its path as a "file:" URI string in mCurrentPhotoPath for onActivityResult.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        File image = File.createTempFile("priritroUpload", ".jpg", getExternalCacheDir() );
        // remember the file: path to read the photo later
        image.setWritable(true, false);
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Without camera permission, stores the callbacks and requests the permission, and the code 1
     * permission result calls this method again with them. With permission, it launches the
     * capture with request code 3 only if a camera activity resolves and the file was created;
     * otherwise neither callback is called.
     */
    public void startImagePickerForResult(String onSuccess, String onError, String maxWidth) {
        // check camera permissions
        if (!Utils.hasCameraPermission(this)) {
            mCurrentSuccessCallback = onSuccess;
            mCurrentErrorCallback = onError;
            mCurrentMaxWidth = maxWidth;
            Utils.requestCameraPermissionForUpload(this);
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photo = null;
            try {
                photo = createImageFile();
                // The empty file is deleted right away; only its path is passed to the camera
                // through EXTRA_OUTPUT.
                photo.delete();
            } catch (IOException ex) {
                Log.v("ResultView", "Can't create file to take picture!");
            }
            // Continue only if the File was successfully created
            if (photo != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                mCurrentSuccessCallback = onSuccess;
                mCurrentErrorCallback = onError;
                mCurrentMaxWidth = maxWidth;
                startActivityForResult(intent, 3);
            }
        }
    }

    private String originalOrDefault(String original, String defaultString) {
        return original == null ? defaultString : original;
    }

    private Intent createShareIntent(String text) {
        // A plain-text ACTION_SEND intent that carries the share text as EXTRA_TEXT.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        return sendIntent;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setShareIntent(Intent shareIntent) {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareHistoryFileName("priritro_sharehistory.xml");
            mShareActionProvider.setShareIntent(shareIntent);
            mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
                @Override
                public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                    if (intent != null && intent.getComponent() != null && currentWebView() != null) {
                        mCimTrackerManager.getEventClient().trackEvent(
                                "ACTION_BAR_SHARE", "CLICK", currentWebView().getUrl(), null,
                                "sharetype:" + intent.getComponent().getClassName(), false);
                    }
                    Timber.d("target_selected: %s", source);
                    return false;
                }
            });
        } else {
            mShareIntent = shareIntent;
        }
    }

    private void setupShareIntent(Menu menu) {
        // Shows the share item only when the current WebView's handler has share text; with no
        // current WebView or no share item, the visibility is left unchanged.
        MenuItem shareItem = menu.findItem(R.id.menu_item_share);
        WebView currentWebView = currentWebView();
        if (currentWebView != null && shareItem != null) {
            boolean sharable = false;
            WebAppHandler webAppHandler = mWebAppHandlerMap.get(currentWebView);
            if (webAppHandler != null) {
                String shareText = webAppHandler.getShareText();
                if (shareText != null) {
                    sharable = true;
                    setShareIntent(createShareIntent(shareText));
                }
            }
            shareItem.setVisible(sharable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // On a grant for code 1, the yes answer is tracked and startImagePickerForResult is
            // retried with the callbacks stored before the request; on a denial, a toast is shown
            // and the stored callbacks remain.
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // remember yes answer
                    mCimTrackerManager.getEventClient().trackEvent(
                            "ANDROID_CAMERA_PERMISSION", "CLICK", "yes", null, null, false);

                    // retry the picker with the stored callbacks
                    startImagePickerForResult(mCurrentSuccessCallback, mCurrentErrorCallback, mCurrentMaxWidth);
                } else {
                    // if not granted, show error
                    Toast.makeText(this, R.string.camera_permissions_toast, Toast.LENGTH_LONG).show();
                }
                return;
            // Code 2 tracks a granted answer, then restarts with the current intent whatever the
            // answer was.
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // remember yes answer
                    mCimTrackerManager.getEventClient().trackEvent(
                            "ANDROID_GEO_PERMISSION", "CLICK", "yes", null, null, false);
                }
                //reload website after enabled
                startActivity(getIntent());
                break;
        }
    }

    /**
     * Receives the AppUriMatcher result for the incoming URI; the campaign for that URI is looked
     * up once and added as the campaign extra to every navigation intent built here.
     */
    private class UriMatcherListener implements AppUriMatcher.Listener {
        @Nullable
        String mCampaignName;

        public UriMatcherListener(Uri uri) {
            mCampaignName = AppUriMatcher.getCampaignFor(uri);
        }

        @Override
        public void onInvalidUri(@Nullable Uri uri) {

            if (uri != null) {
                String url = uri.toString();
                if (CallbackHelper.isCallback(url)) {

                    if (!CallbackHelper.isExternalCallback(url)) {
                        finish();
                    } else {
                        Intent newIntent = new CallbackHelper(ResultViewActivity.this).processRequest(url);
                        if (newIntent != null) {
                            startActivity(newIntent);
                        } else {
                            // nothing to start, close
                            finish();
                        }
                    }
                }
            }

        }

        @Override
        public void onHome(@Nullable Long cityId) {
            // Each navigation method opens the matching screen with its id or query plus the
            // campaign, then finishes, so this activity does not remain beneath it.
            Intent intent = new Intent(ResultViewActivity.this, MainActivity.class);
            intent.putExtra("campaign", mCampaignName);
            startActivity(intent);
            finish();
        }

        @Override
        public void onSearch(String searchTerm) {
            Intent intent = new Intent(ResultViewActivity.this, MainActivity.class);
            intent.putExtra("query", searchTerm);
            // query_bypass_keywords is set on this search route only, not on the offer or store
            // searches.
            intent.putExtra("query_bypass_keywords", true);
            intent.putExtra("campaign", mCampaignName);
            startActivity(intent);
            finish();
        }

        @Override
        public void onOffersForSearch(String searchTerm) {
            Intent intent = new Intent(ResultViewActivity.this, OfferListActivity.class);
            intent.putExtra("query", searchTerm);
            intent.putExtra("campaign", mCampaignName);
            startActivity(intent);
            finish();
        }

        @Override
        public void onStoresForSearch(String searchTerm) {
            Intent intent = new Intent(ResultViewActivity.this, StoreListActivity.class);
            intent.putExtra("query", searchTerm);
            intent.putExtra("campaign", mCampaignName);
            startActivity(intent);
            finish();
        }

        @Override
        public void onIndustry(long industryId) {
            Intent intent = new Intent(ResultViewActivity.this, MainActivity.class);
            intent.putExtra("industry_id", industryId);
            intent.putExtra("campaign", mCampaignName);
            startActivity(intent);
            finish();
        }

        @Override
        public void onOffersForIndustry(long industryId) {
            Intent intent = new Intent(ResultViewActivity.this, OfferListActivity.class);
            intent.putExtra("industry_id", industryId);
            intent.putExtra("campaign", mCampaignName);
            startActivity(intent);
            finish();
        }

        @Override
        public void onStoresForIndustry(long industryId) {
            Intent intent = new Intent(ResultViewActivity.this, StoreListActivity.class);
            intent.putExtra("industry_id", industryId);
            intent.putExtra("campaign", mCampaignName);
            startActivity(intent);
            finish();
        }

        @Override
        public void onCompany(long companyId) {
            Intent intent = new Intent(ResultViewActivity.this, MainActivity.class);
            intent.putExtra("company_id", companyId);
            intent.putExtra("campaign", mCampaignName);
            startActivity(intent);
            finish();
        }

        @Override
        public void onOffersForCompany(long companyId) {
            Intent intent = new Intent(ResultViewActivity.this, OfferListActivity.class);
            intent.putExtra("company_id", companyId);
            intent.putExtra("campaign", mCampaignName);
            startActivity(intent);
            finish();
        }

        @Override
        public void onStoresForCompany(long companyId) {
            Intent intent = new Intent(ResultViewActivity.this, StoreListActivity.class);
            intent.putExtra("company_id", companyId);
            intent.putExtra("campaign", mCampaignName);
            startActivity(intent);
            finish();
        }

        @Override
        public void onStores() {
            Intent intent = new Intent(ResultViewActivity.this, StoreListActivity.class);
            intent.putExtra("campaign", mCampaignName);
            startActivity(intent);
            finish();
        }

        @Override
        public void onStore(long storeId) {
            Intent intent = new Intent(ResultViewActivity.this, StoreActivity.class);
            intent.putExtra("store_id", storeId);
            intent.putExtra("campaign", mCampaignName);
            startActivity(intent);
            finish();
        }

        @Override
        public void onOffersForStore(long storeId) {
            Intent intent = new Intent(ResultViewActivity.this, OfferListActivity.class);
            intent.putExtra("store_id", storeId);
            intent.putExtra("campaign", mCampaignName);
            startActivity(intent);
            finish();
        }

        @Override
        public void onOffers() {
            Intent intent = new Intent(ResultViewActivity.this, OfferListActivity.class);
            intent.putExtra("campaign", mCampaignName);
            startActivity(intent);
            finish();
        }

        @Override
        public void onBrochure(long brochureId, @Nullable Integer page) {
            Intent intent = new Intent(ResultViewActivity.this, Brochure2Activity.class);
            intent.putExtra("brochure_id", brochureId);
            intent.putExtra("campaign", mCampaignName);
            startActivity(intent);
            finish();
        }

        @Override
        public void onProduct(long productId) {
            Intent intent = new Intent(ResultViewActivity.this, ProductActivity.class);
            intent.putExtra("product_id", productId);
            intent.putExtra("campaign", mCampaignName);
            startActivity(intent);
            finish();
        }

        @Override
        public void onFavoriteOffers() {
            Intent intent = new Intent(ResultViewActivity.this, ShoppingListActivity.class);
            intent.putExtra("campaign", mCampaignName);
            startActivity(intent);
            finish();
        }

        @Override
        public void onFavoriteStores() {
            Intent intent = new Intent(ResultViewActivity.this, FavoriteStoreListActivity.class);
            intent.putExtra("campaign", mCampaignName);
            startActivity(intent);
            finish();
        }

        @Override
        public void onOffersForFavoriteStores() {
            Intent intent = new Intent(ResultViewActivity.this, OfferListActivity.class);
            // The favorites extra holds the name of the STORE enum constant rather than an id.
            intent.putExtra("favorites", FavoritesManager.Type.STORE.name());
            intent.putExtra("campaign", mCampaignName);
            startActivity(intent);
            finish();
        }
    }
}
