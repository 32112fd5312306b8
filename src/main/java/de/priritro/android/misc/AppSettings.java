/*
 * Keeps the server base URL, the user and session ids and the cookies for the app's server in one
 * lazily created singleton, storing its values in the application's Settings store. setBaseUrl
 * turns a short code or bare host into a full URL, stores it, clears the cached copy and resets
 * the notifications download timestamp, then sends cookies again. Cookies come from
 * currentCookieValues plus the last known location and go into the application's CookieManager
 * under the base URL. The whitelist and blacklist checks rebuild their lists on every call from
 * fixed entries plus JSON arrays kept in settings. expireSessionIfNecessary drops the session id
 * after a pause of more than twenty minutes, and the cookie refresh that follows creates a new
 * one.
 */
package de.priritro.android.misc;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import de.priritro.android.Marktjagd;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.location.LocationHistory;
import de.priritro.android.scan.BarcodeUtil;

import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

public final class AppSettings {

    /**
     * Created on the first getInstance call; every access goes through sInstanceLock.
     */
    private static AppSettings sInstance;
    private final static Object sInstanceLock = new Object();

    private final Marktjagd mApplication;
    private final Settings mSettings;

    /**
     * May be null, in which case setCookie stores nothing.
     */
    private final CookieManager mCookieManager;

    /**
     * Cached copy of the "server_base" setting; setBaseUrl sets it to null so the next getBaseUrl
     * reads the stored value again.
     */
    private String mBaseUrl;

    private String mCimSessionId;
    private String mUserUuid;

    /**
     * True on API 18 and below, which makes the production URL use plain http.
     */
    public static final Boolean DOES_NOT_SUPPORT_SSL_PROPERLY = Build.VERSION.SDK_INT <= 18;

    public final static String BASE_URL_PRODUCTION_DE = DOES_NOT_SUPPORT_SSL_PROPERLY ? "http://www.shopscan.example" : "https://www.shopscan.example";
    public final static String GEOSERVER_BASE_URL_PRODUCTION_DE = "https://geoserver.shopscan.example";

    /**
     * Bare labels without a dot, matched by matchesHostList against the label before the top-level
     * domain.
     */
    private static final List<String> URL_WHITELIST = Arrays.asList("dealhunt",
                                                                    "coupies");

    /**
     * Shared buffer that matchesWhitelist clears and refills on every call, so it only holds the
     * entries from the latest call.
     */
    private List<String> mWhiteList;

    /**
     * Shared buffer that matchesBlacklist clears and refills from BLACKLIST_AMEND on every call.
     */
    private List<String> mBlackList;

    private AppSettings() {
        mApplication = Marktjagd.getContext();
        mSettings = mApplication.getSettings();

        mCookieManager = mApplication.getCookieManager();
    }

    /**
     * The lock makes the first creation happen once even when several threads call at the same
     * time.
     */
    public static AppSettings getInstance() {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new AppSettings();
            }
            return sInstance;
        }
    }

    /**
     * Below Android M, location permission is granted at install time, so the result is true
     * without a check; from M on it reflects the runtime fine-location grant.
     */
    public boolean getLocationEnabled() {
        boolean resultValue = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(mApplication, Manifest.permission.ACCESS_FINE_LOCATION);
            resultValue = permissionCheck == PackageManager.PERMISSION_GRANTED;
        }
        return resultValue;
    }
    public String getBaseUrl() {
        // If the store gives null, the field stays null and the store is read again on the next
        // call.
        if (mBaseUrl == null) {
            mBaseUrl = mSettings.getString("server_base");
        }
        return mBaseUrl;
    }

    public void setBaseUrl(String url) {
        // Null, empty or "b" selects the production URL for this device's SSL support.
        if (url == null || url.length() == 0 || url.equals("b")) {
            url = BASE_URL_PRODUCTION_DE;
        } else {
                if (url.matches("^t[0-9]*") || url.matches("^p[0-9]*")) {
                    String port = "4000";
                    if (url.trim().matches("[tp][0-9]{4}$")) {
                        port = url.substring(1);
                    }
                    url = "https://test.shopscan.example:" + port;
                } else if (url.startsWith("t:")) {
                    String port = "4000";
                    url = "https://test.shopscan.example:" + port.replace("4000", url.replace("t:", ""));
                } else if (url.length() <= 3) {
                    url = "http://192.168.0." + url + ":3000";
                } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "https://" + url;
                }
        }

        // Must come before the cookie refresh, because setDefaultCookiesForCurrentHost calls
        // getBaseUrl and would otherwise use the old cached host.
        mBaseUrl = null;
        mSettings.setString("server_base", url);

        // IMPORTANT notifications have to be reloaded
        mSettings.setLong("NOTIFICATIONS_DOWNLOAD_TS", 0);

        // Sends the default cookies to the new host.
        setDefaultCookiesForCurrentHost();
    }



    /**
     * The relative part starts with "/", so a base URL that ends in "/" gives a double slash.
     */
    public String getSearchUrl(String keyword, String sourceUrl) {
        return getBaseUrl() + getRelativeSearchUrl(keyword, sourceUrl);
    }


    /**
     * A keyword that BarcodeUtil recognises becomes a product-page path with the URL-encoded EAN
     * and source; any other keyword becomes a search fragment. A null keyword or source counts as
     * empty. The result is "" only if UTF-8 encoding fails.
     */
    public String getRelativeSearchUrl(String keyword, String sourceUrl) {
        String resultValue = "";

        if (sourceUrl == null) {
            sourceUrl = "";
        }
        if (keyword == null) {
            keyword = "";
        }

        final String PRO = "/produkt-suche";
        final String SUCHE = "#!suche/";

        final String PROD_EAN_PATH = "/product/psp?m=android#!product/__EAN__/EAN/DE/source=__SOURCE__";

        if (BarcodeUtil.checkBarcodeType(keyword) != BarcodeUtil.NONE) {
            try {
                resultValue = PROD_EAN_PATH.replace("__EAN__", URLEncoder.encode(keyword, "UTF-8")).replace("__SOURCE__", URLEncoder.encode(sourceUrl, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // URLEncoder encodes spaces as "+" and a literal "+" as "%2B", so this replacement
                // changes only spaces: "milk tea" becomes "/produkt-suche#!suche/milk%20tea".
                resultValue = PRO + SUCHE + URLEncoder.encode(keyword, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return resultValue;
    }
    public String deviceInformation() {
        return android.os.Build.VERSION.RELEASE + "_" + android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL + "_" + android.os.Build.DISPLAY;
    }

    public String getAppVersionNumber() {
        return "5.13";
    }

    /**
     * Matches substrings anywhere in the whole URL, not just the host. With no BLACKLIST_AMEND
     * entries the list is empty and the result is false.
     */
    public boolean matchesBlacklist(String url) {
        if (mBlackList == null) {
            mBlackList = new ArrayList<String>();
        } else {
            mBlackList.clear();
        }

        String blackListAmend = mSettings.getString("BLACKLIST_AMEND");
        parseJSONArrayToList(blackListAmend, mBlackList);

        return matchesList(url, mBlackList);
    }

    public boolean matchesInternalWhiteList(String url) {
        // Bare labels, so for example any host whose second-to-last label is "woabi" matches.
        List<String> internalWhiteList = Arrays.asList("shopscan,geoserver,woabi,localhost,dealhunt".split(","));
        return matchesHostList(url, internalWhiteList);
    }

    public boolean matchesWhitelist(String url) {
        if (mWhiteList == null) {
            mWhiteList = new ArrayList<String>();
        } else {
            mWhiteList.clear();
        }

        // Add home server as default right in.
        mWhiteList.add(getBaseUrl());

        // Add dynamic local and constant list
        mWhiteList.addAll(URL_WHITELIST);

        // Entries from the stored JSON array are added after the base URL and the fixed labels.
        String whiteListAmend = mSettings.getString("WHITELIST_AMEND");
        parseJSONArrayToList(whiteListAmend, mWhiteList);

        // The base URL entry counts by its host, because matchesHostList reduces full URLs to
        // their host.
        return matchesHostList(url, mWhiteList);
    }

    /**
     * Calling this creates and stores the user uuid and the session id if they do not exist yet.
     */
    public Map<String, String> currentCookieValues() {
        HashMap<String, String> resultValue = new HashMap<String, String>();

        resultValue.put("m","android");
        resultValue.put("r", getAppVersionNumber());
        resultValue.put("locale", Locale.getDefault().toString());
        resultValue.put("brand", "shopscan");
        resultValue.put("uuid", getUserUuid());
        resultValue.put("cim_session_id", getSessionId());
        resultValue.put("os", String.valueOf(Build.VERSION.SDK_INT));

        return resultValue;
    }

    /**
     * Returns an empty immutable map when there is no last location, so no lat/lon cookies are
     * set.
     */
    public Map<String, String> locationCookieValues() {
        Map<String, String> resultValue = Collections.emptyMap();

        LocationHistory lh = mApplication.getLocationHistory();
        FormattedAddress lastLocation = lh.getLast();
        if (lastLocation != null) {
            resultValue = new HashMap<String, String>();
            resultValue.put("lat", String.valueOf(lastLocation.getLatitude()));
            resultValue.put("lon", String.valueOf(lastLocation.getLongitude()));
        }
        return resultValue;
    }

    /**
     * Synchronized so that two threads cannot each create and store a different id. A missing or
     * empty stored value is replaced by a new GlobalId and stored through setUserUuid.
     */
    public synchronized String getUserUuid() {
        if (mUserUuid == null) {
            mUserUuid = mSettings.getString("uuid");
            if (TextUtils.isEmpty(mUserUuid)) {
                setUserUuid(GlobalId.createId(mApplication));
            }
        }
        return mUserUuid;
    }

    public synchronized void setUserUuid(String uuid) {
        mUserUuid = uuid;
        mSettings.setString("uuid", uuid);
    }

    /**
     * A missing or empty stored id is replaced by a random UUID, which is stored at once so it
     * survives restarts until expireSessionIfNecessary removes it.
     */
    public synchronized String getSessionId() {
        if (mCimSessionId == null) {
            mCimSessionId = mSettings.getString("cim_session_id");
            if (TextUtils.isEmpty(mCimSessionId)) {
                mCimSessionId = UUID.randomUUID().toString();
                mSettings.setString("cim_session_id", mCimSessionId);
            }
        }

        return mCimSessionId;
    }

    /**
     * The limit is 1000*60*20 = 1,200,000 ms. A pause 25 minutes ago gives a difference of
     * 1,500,000, so the session expires; a pause 10 minutes ago keeps it.
     */
    public void expireSessionIfNecessary() {
        Long lastPauseTimestamp = mSettings.getLong("pause_timestamp");
        Long currentTimestamp = new Date().getTime();

        // 20 Minutes diff shall cause new session
        if (currentTimestamp - lastPauseTimestamp > 1000*60*20) {
            // Both the field and the stored value are cleared, so the getSessionId call inside the
            // cookie refresh creates and stores a fresh id.
            mCimSessionId = null;
            mSettings.remove("cim_session_id");
            setDefaultCookiesForCurrentHost();
        }
    }

    public void setDefaultCookiesForCurrentHost() {
        String host = getBaseUrl();
        setDefaultCookiesForHost(host);
    }

    public void setDefaultCookiesForHost(String host) {
        String domain = getDomainName(host);
        for (Map.Entry<String, String> entry : currentCookieValues().entrySet()) {
            HttpCookie cookie = createCookie(entry.getKey(), entry.getValue(), domain);
            setCookie(cookie, host);
        }
        for (Map.Entry<String, String> entry : locationCookieValues().entrySet()) {
            HttpCookie cookie = createCookie(entry.getKey(), entry.getValue(), domain);
            setCookie(cookie, host);
        }
    }

    /**
     * Returns the input unchanged when it cannot be parsed. For a string without a scheme, such as
     * "shopscan.example", java.net.URI has no host and the result is null.
     */
    private static String getDomainName(String url) {
        String resultValue = url;
        try {
            URI uri = new URI(url);
            resultValue =  uri.getHost();
        } catch (URISyntaxException e) {
            Timber.d(e, "Error while getting domain name");
        }
        return resultValue;
    }

    private void setCookie(HttpCookie cookie, String host) {
        if (mCookieManager != null) {
            try {
                // The cookie store keeps the cookie under the URI of the given host URL.
                mCookieManager.getCookieStore().add(new URI(host), cookie);
            } catch (URISyntaxException e) {
                Timber.w("Error while saving cookie");
            }
        }
    }


    /**
     * Version 0 makes a Netscape-style cookie; path "/" sends it with every request to that
     * domain.
     */
    private HttpCookie createCookie(String key, String value,
                                    String domain) {
        HttpCookie resultValue = new HttpCookie(key, value);
        resultValue.setDomain(domain);
        resultValue.setPath("/");
        resultValue.setVersion(0);

        return resultValue;
    }


    /**
     * True as soon as any entry is a substring of the URL; false for a null URL.
     */
    private boolean matchesList(String url, List<String> list) {
        boolean resultValue = false;
        for (String listEntry : list) {
            if (url != null && listEntry != null && url.contains(listEntry)) {
                resultValue = true;
                break;
            }
        }
        return resultValue;
    }

    /**
     * The url's host must be an entry's host or lie under it. An entry without a dot, such as
     * "dealhunt", also matches the label before the top-level domain, as in www.dealhunt.de.
     */
    private static boolean matchesHostList(String url, List<String> list) {
        // Uri.parse finds no host in a string without a scheme, so such a URL never matches.
        final String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        final String lowerHost = host.toLowerCase(Locale.ROOT);
        final String[] labels = lowerHost.split("\\.");
        for (String listEntry : list) {
            if (TextUtils.isEmpty(listEntry)) {
                continue;
            }
            final String entryHost = Uri.parse(listEntry).getHost();
            // Full URLs, such as the base URL, are reduced to their host; bare labels are used as
            // written. Both sides are lowercased with Locale.ROOT.
            final String pattern = (entryHost != null ? entryHost : listEntry).toLowerCase(Locale.ROOT);
            // Examples: pattern "geoserver.shopscan.example" matches a.geoserver.shopscan.example
            // through the "." suffix check, but not xgeoserver.shopscan.example. Pattern
            // "shopscan" matches m.shopscan.example, because the labels are [m, shopscan, example]
            // and the second-to-last one is "shopscan".
            if (lowerHost.equals(pattern) || lowerHost.endsWith("." + pattern)
                    || (pattern.indexOf('.') < 0 && labels.length >= 2 && labels[labels.length - 2].equals(pattern))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds array elements in order. Malformed JSON throws in the JSONArray constructor, so nothing
     * is added and the error is only logged.
     */
    private void parseJSONArrayToList(@Nullable String amend, List<String> list) {
        if (!TextUtils.isEmpty(amend)) {
            try {
                JSONArray amendArray = new JSONArray(amend);
                for (int i = 0; i < amendArray.length(); i++) {
                    String host = amendArray.optString(i);
                    if (host != null) {
                        list.add(host);
                    }
                }
            } catch (JSONException e) {
                Timber.d(e, "Error while parsing JSON array");
            }
        }
    }

}
