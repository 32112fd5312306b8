package com.brivitro.android.scan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.auto.factory.AutoFactory;
import com.google.auto.factory.Provided;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.brivitro.android.R;
import com.brivitro.android.entity.cim.ScanHistoryItem;
import com.brivitro.android.misc.AppSettings;
import com.brivitro.android.storage.DatabaseHelper;
import com.brivitro.android.storage.ScanHistory;
import com.brivitro.android.uri_matching.AppUriMatcher;
import com.brivitro.android.webview.ResultViewActivity;
import com.brivitro.android.webview.ThirdPartyWebviewActivity;

import java.util.Locale;

/**
 * Implementation of {@link ResultHandler} for {@link URIParsedResult}.
 */
@AutoFactory
public final class URIResultHandler extends ResultHandler {

    private static final String YAPITAL_MATCHER_REGEXP = ".+yapital\\.com.*[[A-Z0-9]+-[a-zA-Z0-9]]+$";
    private static final String YAPITAL_TRANSACTION_ID_REGEXP = "[[A-Z0-9]+-[a-zA-Z0-9]]+$";

    private static final String[] SECURE_PROTOCOLS = { "otpauth:" };

    /**
     * Order must match handleButtonPress. The book-search entry is last, so reducing the count by
     * one hides exactly that entry.
     */
    private static final int[] buttons = {
        R.string.button_open_browser,
        R.string.button_share_by_email,
        R.string.button_share_by_sms,
        R.string.button_search_book_contents,
    };

    private final AppSettings appSettings;
    private final DatabaseHelper databaseHelper;
    private final AppUriMatcher uriMatcher;

    /**
     * activity and result go to the base class. The other three are supplied by the factory.
     */
    public URIResultHandler(Activity activity, ParsedResult result,
                     @Provided AppSettings appSettings,
                     @Provided DatabaseHelper databaseHelper,
                     @Provided AppUriMatcher uriMatcher) {
        super(activity, result);
        this.appSettings = appSettings;
        this.databaseHelper = databaseHelper;
        this.uriMatcher = uriMatcher;
    }

    @Override
    public int getButtonCount() {
        boolean bookUri = LocaleManager.isBookSearchUrl(((URIParsedResult) getResult()).getURI());
        // Four buttons for book search URLs, otherwise three.
        return bookUri ? buttons.length : buttons.length - 1;
    }

    @Override
    public int getButtonText(int index) {
        return buttons[index];
    }

    @Override
    public void handleButtonPress(int index) {
        String url = ((URIParsedResult) getResult()).getURI();

        switch (index) {
            case 0:
                openURL(url);
                break;

            case 1:
                shareByEmail(url);
                break;

            case 2:
                shareBySMS(url);
                break;

            case 3:
                searchBookContents(url);
                break;
        }
    }

    @Override
    public Intent getActionIntent() {
        String url = getResult().getDisplayResult();
        // The history entry is written on every call, before branching, so it is also recorded for
        // externally opened URLs.
        setHistoryItemForUrl(url);

        Intent intent = new Intent();
        Uri uri = Uri.parse(url);
        // getQueryParameter throws on opaque URIs such as "mailto:x", hence the hierarchy check.
        String ogOpen = uri.isHierarchical() ? uri.getQueryParameter("ogOpen") : null;
        if (ogOpen != null && ogOpen.equals("external")) {
            // Returned as a plain VIEW intent, without the PRODUCTSUMMARY action set below.
            return new Intent(Intent.ACTION_VIEW, uri);
        } else if (uriMatcher.hasValidScheme(uri) || appSettings.matchesWhitelist(url)) {
            intent.setClass(getActivity().getApplicationContext(), ResultViewActivity.class);
            intent.putExtra("com.brivitro.android.SearchUrl", url);
        } else {
            intent.setClass(getActivity().getApplicationContext(), ThirdPartyWebviewActivity.class);
            intent.putExtra("com.brivitro.android.ResultHandlerUrl", url);
        }
        intent.setAction("com.brivitro.android.PRODUCTSUMMARY");
        return intent;
    }

    @Override
    public boolean areContentsSecure() {
        String url = ((URIParsedResult) getResult()).getURI().toLowerCase(Locale.ENGLISH);
        for (String protocol : SECURE_PROTOCOLS) {
            if (url.startsWith(protocol)) {
                return true;
            }
        }
        return false;
    }

    private void setHistoryItemForUrl(String uriString) {
        ScanHistoryItem item = ScanHistoryItem.createUrl(uriString);
        ScanHistory.insertOrUpdate(databaseHelper, item);
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_uri;
    }
}
