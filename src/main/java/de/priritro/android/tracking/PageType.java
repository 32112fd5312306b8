/*
 * Maps each activity class to the page type string that page impressions are tagged with. The
 * table is filled once in the static initializer and read by getPageTypeForActivity. VOID marks
 * screens whose impressions PageImpressionManager drops without reporting. EXTERNAL is a type that
 * PageImpressionManager keeps across replaced impressions.
 */
package de.priritro.android.tracking;

import android.app.Activity;

import com.mirinix.geocampaignframework.BeaconsDebugActivity;
import com.mirinix.geocampaignframework.BeaconsDebugRangingActivity;
import com.google.android.gms.ads.AdActivity;

import de.priritro.android.activity.DebugActivity;
import de.priritro.android.activity.FavoriteStoreListActivity;
import de.priritro.android.activity.HistoryActivity;
import de.priritro.android.activity.ImprintActivity;
import de.priritro.android.activity.LocationActivity;
import de.priritro.android.activity.LocationPermissionsRequestActivity;
import de.priritro.android.activity.MainActivity;
import de.priritro.android.activity.NotificationsActivity;
import de.priritro.android.activity.OfferListActivity;
import de.priritro.android.activity.OpenSourceLicensesActivity;
import de.priritro.android.activity.PrivacyActivity;
import de.priritro.android.activity.ProductActivity;
import de.priritro.android.activity.ScanActivity;
import de.priritro.android.activity.SearchActivity;
import de.priritro.android.activity.SettingsActivity;
import de.priritro.android.activity.ShoppingListActivity;
import de.priritro.android.activity.StartupActivity;
import de.priritro.android.activity.StoreActivity;
import de.priritro.android.activity.StoreListActivity;
import de.priritro.android.activity.TermsActivity;
import de.priritro.android.brochure2.Brochure2Activity;
import de.priritro.android.misc.Preconditions;
import de.priritro.android.webview.ResultViewActivity;
import de.priritro.android.webview.ThirdPartyWebviewActivity;

import java.util.HashMap;
import java.util.Map;

public final class PageType {

    public static final String VOID = "VOID";
    public static final String EXTERNAL = "EXTERNAL";

    /**
     * Lookup uses the exact runtime class, so a subclass of a listed activity has no entry of its
     * own. Several classes may share one type, as the four legal screens share "LEGAL".
     */
    private static final Map<Class<?>, String> sMap = new HashMap<>();

    static {
        // The ad screen, startup, the beacon debug screens and ResultViewActivity map to VOID, so
        // their impressions are never reported.
        sMap.put(AdActivity.class, VOID);

        sMap.put(StartupActivity.class, VOID);

        sMap.put(BeaconsDebugActivity.class, VOID);
        sMap.put(BeaconsDebugRangingActivity.class, VOID);
        sMap.put(DebugActivity.class, "DEBUG");

        sMap.put(LocationActivity.class, "SETLOCATION");
        sMap.put(TermsActivity.class, "LEGAL");
        sMap.put(ImprintActivity.class, "LEGAL");
        sMap.put(PrivacyActivity.class, "LEGAL");
        sMap.put(OpenSourceLicensesActivity.class, "LEGAL");

        sMap.put(MainActivity.class, "STARTSCREEN");
        sMap.put(FavoriteStoreListActivity.class, "FAVORITESTORELIST");
        sMap.put(ShoppingListActivity.class, "MYLIST");
        sMap.put(OfferListActivity.class, "OFFERLIST");
        sMap.put(StoreListActivity.class, "STORELIST");
        sMap.put(ProductActivity.class, "OFFER");
        sMap.put(Brochure2Activity.class, "BROCHURE");
        sMap.put(StoreActivity.class, "STORE");
        sMap.put(NotificationsActivity.class, "NOTIF_CENTER");
        sMap.put(HistoryActivity.class, "HISTORY");
        sMap.put(ResultViewActivity.class, VOID);
        sMap.put(ScanActivity.class, "SCAN");
        sMap.put(SearchActivity.class, "SEARCH");

        sMap.put(SettingsActivity.class, "SETTINGS");
        sMap.put(ThirdPartyWebviewActivity.class, "QRURL");

        sMap.put(LocationPermissionsRequestActivity.class, "ONBOARDING_GEO-PERMISSION");
    }


    private PageType() {
        // prevent instantiation
    }


    /**
     * Example: a MainActivity instance yields "STARTSCREEN". A class missing from the table throws
     * UnsupportedOperationException with its simple name, and startPageImpression fails with it,
     * so every activity that starts impressions needs an entry here.
     */
    public static String getPageTypeForActivity(Activity activity) {
        Preconditions.checkNotNull(activity);

        String pageType = sMap.get(activity.getClass());

        if (pageType == null) {
            throw new UnsupportedOperationException("Page type undefined for " + activity.getClass().getSimpleName());
        }

        return pageType;
    }

}
