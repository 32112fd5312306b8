/*
 * Stores and derives the app's web settings: the server base URL, search URLs for barcodes or
 * text, URL allow and deny checks, and the default cookies sent to the server. getBaseUrl feeds
 * the search URLs, the whitelist and cookie setup. setBaseUrl stores a new base URL and
 * immediately re-seeds cookies for its host. The whitelist and blacklist are rebuilt from the
 * settings store on every check, merging fixed entries with JSON arrays saved under the amend
 * keys. Cookies go into the CookieManager store, keyed by the base URL.
 */
package com.brivitro.android.misc;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.brivitro.android.location.LocationHistory;
import com.brivitro.android.location.UserLocation;
import com.brivitro.android.scan.BarcodeUtil;
import com.brivitro.android.tracking.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

public final class AppSettings {

    public static final String BASE_URL_PRODUCTION = "https://www.app-host.example";
    private final Settings settings;
    private final CookieManager cookieManager;
    private final LocationHistory locationHistory;
    private final SessionManager sessionManager;

    /**
     * Fixed entries compared as host names by matchesHostList; entries without a dot also match
     * the second-to-last label of a host.
     */
    private static final List<String> urlWhitelist = Arrays.asList("priritro", "geoserver", "localhost", "marktjagd");
    /**
     * Reused buffers that each check clears and refills, so stored amendments take effect on the
     * next call.
     */
    private List<String> whiteList;
    private List<String> blackList;

    public AppSettings(Settings settings, CookieManager cookieManager, LocationHistory locationHistory, SessionManager sessionManager) {
        this.settings = Preconditions.checkNotNull(settings);
        this.cookieManager = Preconditions.checkNotNull(cookieManager);
        this.locationHistory = Preconditions.checkNotNull(locationHistory);
        this.sessionManager = Preconditions.checkNotNull(sessionManager);
    }

    public String getBaseUrl () {
        // May rewrite the stored value; returns null when nothing is stored.
        String baseUrl = settings.getString("server_base");

        if (baseUrl != null && baseUrl.startsWith("http://") && baseUrl.replace("http", "https").equals(BASE_URL_PRODUCTION)) {
            settings.setString("server_base", BASE_URL_PRODUCTION);
            baseUrl = BASE_URL_PRODUCTION;
        } else if (baseUrl != null && !baseUrl.startsWith("http")) {
            baseUrl = "https://" + baseUrl;
            settings.setString("server_base", baseUrl);
        }

        return baseUrl;
    }

    public void setBaseUrl (String baseUrl) {
        Preconditions.checkNotNull(baseUrl);

        // The string only round-trips through Uri; nothing is validated, so malformed input is
        // still stored.
        baseUrl = Uri.parse(baseUrl).buildUpon().toString();

        settings.setString("server_base", baseUrl);

        // Resets the download timestamp whenever the server changes, so no value from the previous
        // server carries over.
        settings.setLong("NOTIFICATIONS_DOWNLOAD_TS", 0L);

        // Must run after the new value is stored, because it reads the host through getBaseUrl.
        setDefaultCookiesForCurrentHost();
    }

    public String getSearchUrl(String barcode, String source) {
        return getBaseUrl() + getRelativeSearchUrl(barcode, source);
    }

    /**
     * {@link #getSearchUrl(String, String)}
     */
    public String getRelativeSearchUrl(final String barcode, final String source) {
        // Stays empty if encoding fails, so callers can receive just the base URL.
        String url = "";
        String safeSource = source == null ? "" : source;
        String safeBarcode = barcode == null ? "" : barcode;

        // A nonzero type means the input is recognised as a barcode; zero treats it as free text,
        // and a null barcode has already become "".
        int barcodeType = BarcodeUtil.checkBarcodeType(safeBarcode);
        if (barcodeType != 0) {
            // we have barcode search
            try {
                // The placeholders are filled with URL-encoded values, so characters such as '&'
                // in the source cannot break the fragment.
                url = "/product/psp?m=android#!product/__EAN__/EAN/DE/source=__SOURCE__"
                        .replace("__EAN__", URLEncoder.encode(safeBarcode, "UTF-8"))
                        .replace("__SOURCE__", URLEncoder.encode(safeSource, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // we have a text search query!
            try {
                // The encoder has already turned a literal '+' into "%2B", so the replacement
                // below affects only spaces: "red shoes" yields "red%20shoes".
                url = "/produkt-suche#!suche/" +
                        URLEncoder.encode(safeBarcode, "UTF-8")
                        // URLEncoder will replace spaces by the character '+', encode the spaces as %20 instead
                        .replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return url;
    }

    public boolean matchesBlacklist(String url) {
        // Rebuilt on each call from BLACKLIST_AMEND alone; an empty or invalid setting leaves the
        // list empty, and then nothing matches.
        if (blackList == null) {
            blackList = new ArrayList<>();
        } else {
            blackList.clear();
        }

        parseJSONArrayToList(settings.getString("BLACKLIST_AMEND"), blackList);

        // Unlike whitelist entries, blacklist entries match as plain substrings anywhere in the
        // URL, including path and query.
        return matchesList(url, blackList);
    }

    public boolean matchesInternalWhiteList(String url) {
        // Host match against a fixed list that differs from urlWhitelist by also containing
        // "woabi"; stored amendments are not applied.
        return matchesHostList(url, Arrays.asList("priritro,geoserver,woabi,localhost,marktjagd".split(",")));
    }

    public boolean matchesWhitelist(String url) {
        if (whiteList == null) {
            whiteList = new ArrayList<>();
        } else {
            whiteList.clear();
        }

        // add own server from settings as whitelisted
        whiteList.add(getBaseUrl());

        whiteList.addAll(urlWhitelist);

        // add own uris from settings
        parseJSONArrayToList(settings.getString("WHITELIST_AMEND"), whiteList);

        return matchesHostList(url, whiteList);
    }

    public Map<String,String> currentCookieValues() {
        final Map<String, String> cookies = new ArrayMap<>();

        cookies.put("platform", "android");
        cookies.put("revision", getAppVersionNumber());
        cookies.put("app_key", "priritro");
        cookies.put("build_type", "release");
        cookies.put("uuid", settings.getUserUuid());

        long userId = settings.getUserId();
        // A user id of 0 or less adds no mjid cookie.
        if (0 < userId) {
            cookies.put("mjid", Long.toString(userId));
        }

        return cookies;
    }

    public Map<String,String> locationCookieValues() {
        final UserLocation userLocation = locationHistory.getLast();

        // Without a last location, no latitude or longitude cookies are set.
        if (userLocation == null) {
            return Collections.emptyMap();
        }

        final Map<String, String> cookies = new ArrayMap<>(2);

        cookies.put("latitude", String.valueOf(userLocation.getLatitude()));
        cookies.put("longitude", String.valueOf(userLocation.getLongitude()));

        return cookies;
    }

    public void setDefaultCookiesForCurrentHost() {
        setDefaultCookiesForHost(getBaseUrl());
    }

    @SuppressLint("CheckResult")
    public void setDefaultCookiesForHost(String baseUrl) {
        // The cookie domain is the bare host; if the URI fails to parse, the whole base URL string
        // is used as the domain.
        final String domain = getDomainName(baseUrl);
        for (Map.Entry<String,String> entry : currentCookieValues().entrySet()) {
            setCookie(createCookie(entry.getKey(), entry.getValue(), domain), baseUrl);
        }
        for (Map.Entry<String,String> entry : locationCookieValues().entrySet()) {
            setCookie(createCookie(entry.getKey(), entry.getValue(), domain), baseUrl);
        }
        // Each session id emitted by getAllIds is written as its own cookie under the same name;
        // the returned subscription is not kept.
        sessionManager.getAllIds()
                .subscribe(sessionId -> setCookie(
                    createCookie("cim_session_id", sessionId, domain),
                    baseUrl
                ));
    }

    private static String getDomainName(String baseUrl) {
        String domain = baseUrl;
        try {
            domain = new URI(baseUrl).getHost();
        } catch (URISyntaxException e) {
            // do nothing, send baseUrl-String
            Timber.d(e, "Error while getting domain name");
        }
        return domain;
    }

    private void setCookie(HttpCookie cookie, String baseUrl) {
        if (cookieManager != null) {
            try {
                // If the base URL cannot be parsed, only a warning is logged and the cookie is not
                // stored.
                cookieManager.getCookieStore().add(new URI(baseUrl), cookie);
            } catch (URISyntaxException e) {
                Timber.w("Error while saving cookie");
            }
        }
    }

    private HttpCookie createCookie(String name, String value, String domain) {
        HttpCookie cookie = new HttpCookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath("/");
        // Version 0 selects the original Netscape cookie format rather than RFC 2965.
        cookie.setVersion(0);
        return cookie;
    }

    private boolean matchesList (String value, List<String> list) {
        boolean result = false;
        for (String who : list) {
            // A null value or null entry never matches, and the first hit ends the scan.
            if (value != null && who != null && value.contains(who)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private static boolean matchesHostList(String url, List<String> list) {
        if (url == null) {
            return false;
        }
        // URLs without a host, such as relative paths, are rejected.
        final String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        final String lowerHost = host.toLowerCase(Locale.ROOT);
        for (String who : list) {
            if (who == null || who.isEmpty()) {
                continue;
            }
            // Entries may be full URLs, such as the base URL, or bare names; a bare name has no
            // parsed host, so the entry itself becomes the pattern.
            final String entryHost = Uri.parse(who).getHost();
            final String pattern = (entryHost != null ? entryHost : who).toLowerCase(Locale.ROOT);
            // Matches the exact host or any subdomain: "foo.net" matches "foo.net" and
            // "api.foo.net" but not "barfoo.net", because the dot is required.
            if (lowerHost.equals(pattern) || lowerHost.endsWith("." + pattern)) {
                return true;
            }
            // For a pattern without a dot, the label before the top-level domain must equal it:
            // "foo" matches "api.foo.net" (labels api, foo, net) but not "foo.api.net".
            if (pattern.indexOf('.') < 0) {
                final String[] labels = lowerHost.split("\\.");
                if (labels.length >= 2 && labels[labels.length - 2].equals(pattern)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void parseJSONArrayToList(String jsonString, List<String> outStringList) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                // A malformed array throws here, before anything is added, so the list keeps only
                // its earlier entries.
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int j = 0, size = jsonArray.length(); j < size; j++) {
                    // Non-string elements are added in their text form.
                    final String domain = jsonArray.optString(j);
                    if (domain != null) {
                        outStringList.add(domain);
                    }
                }
            } catch (JSONException e) {
                Timber.d(e, "Error while parsing JSON array");
            }
        }
    }

    public String getAppVersionNumber() {
        // Fixed version reported in the "revision" cookie.
        return "9.9.0";
    }

}
