/*
 * Turns a scanned URI into result actions. getButtonCount offers the fourth, book-search button
 * only when the URI counts as a book search URL. handleButtonPress maps indices 0 to 3 onto open,
 * email, SMS and book search. getActionIntent chooses which screen shows the URL, and
 * areContentsSecure flags URIs that start with a listed protocol.
 */
package de.priritro.android.scan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import de.priritro.android.R;
import de.priritro.android.misc.AppSettings;
import de.priritro.android.misc.AppUriMatcher;
import de.priritro.android.webview.ResultViewActivity;
import de.priritro.android.webview.ThirdPartyWebviewActivity;

import java.util.Locale;

/**
 * Implementation of {@link ResultHandler} for {@link URIParsedResult}.
 */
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

    public URIResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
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

        // Indices outside 0..3 do nothing, and index 3 is offered only when getButtonCount returns
        // four.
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
        // Takes the display form of the result, while the other methods use getURI.
        String url = getResult().getDisplayResult();

        Intent intent = new Intent();
        Uri uri = Uri.parse(url);
        // getQueryParameter throws on opaque URIs such as "mailto:x", hence the hierarchy check.
        String ogOpen = uri.isHierarchical() ? uri.getQueryParameter("ogOpen") : null;
        // There are three outcomes: a query of ogOpen=external yields a plain VIEW intent, a valid
        // app scheme or whitelisted URL opens ResultViewActivity, and anything else opens
        // ThirdPartyWebviewActivity.
        if (ogOpen != null && ogOpen.equals("external")) {
            // Returned as a plain VIEW intent, without the PRODUCTSUMMARY action set below.
            return new Intent(Intent.ACTION_VIEW, uri);
        } else if (AppUriMatcher.hasValidScheme(uri) || AppSettings.getInstance().matchesWhitelist(url)) {
            intent.setClass(getActivity().getApplicationContext(), ResultViewActivity.class);
            intent.putExtra("de.priritro.android.SearchUrl", url);
        } else {
            intent.setClass(getActivity().getApplicationContext(), ThirdPartyWebviewActivity.class);
            intent.putExtra("de.priritro.android.ResultHandlerUrl", url);
        }
        // Both webview branches share this action, but each activity receives the URL under a
        // different extra key.
        intent.setAction("de.priritro.android.PRODUCTSUMMARY");
        return intent;
    }

    @Override
    public boolean areContentsSecure() {
        // Lowercasing with Locale.ENGLISH makes the prefix check case-insensitive and avoids
        // locale-specific rules such as the Turkish dotless i.
        String url = ((URIParsedResult) getResult()).getURI().toLowerCase(Locale.ENGLISH);
        for (String protocol : SECURE_PROTOCOLS) {
            if (url.startsWith(protocol)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_uri;
    }
}
