/*
 * Keeps one open PageImpression per activity, created with the page type that PageType maps to the
 * activity's class. Callers start an impression and may update or replace it while the page is
 * shown. Finishing it stops it and reports it to both AGOF and the CIM tracker's event client.
 */
package de.priritro.android.tracking;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.mirinix.cimTracker.CimTrackerManager;
import com.mirinix.cimTracker.PageImpression;
import com.mirinix.cimTracker.PageImpressionBuilder;

import java.util.HashMap;
import java.util.Map;

public class PageImpressionManager {

    /**
     * Keyed by activity instance, and entries stay until finishPageImpression removes them.
     */
    private final Map<Activity, PageImpression> mActivityPageImpressionMap = new HashMap<>();

    private final CimTrackerManager mCimTrackerManager;


    public PageImpressionManager(CimTrackerManager cimTrackerManager) {
        mCimTrackerManager = cimTrackerManager;
    }


    public void startPageImpression(Activity activity) {
        String pageType = PageType.getPageTypeForActivity(activity);
        PageImpression pageImpression = new PageImpressionBuilder().
                setPageType(pageType).
                build();
        // Overwrites any open impression for the activity without finishing it, so that impression
        // is never reported. replacePageImpression finishes the old one first.
        mActivityPageImpressionMap.put(activity, pageImpression);
    }

    public void updatePageImpression(Activity activity, @Nullable String pageType, @Nullable String contextInfo,
                                     @Nullable String term) {
        PageImpression pageImpression = mActivityPageImpressionMap.get(activity);
        // Without a started impression the call does nothing. A null argument leaves its field
        // unchanged.
        if (pageImpression != null) {
            if (pageType != null) {
                pageImpression.setPageType(pageType);
            }

            if (contextInfo != null) {
                pageImpression.setContext(contextInfo);
            }

            if (term != null) {
                pageImpression.setTerm(term);
            }
        }
    }

    public void replacePageImpression(Activity activity, @Nullable String pageType, @Nullable String contextInfo,
                                      @Nullable String term) {
        // The old impression is reported here, before the new one opens.
        PageImpression old = finishPageImpression(activity);

        startPageImpression(activity);

        // Keep the external page type when no new type is given
        if (pageType == null) {
            // Example: replacing an EXTERNAL page with a null pageType gives the new impression
            // EXTERNAL instead of the activity's mapped type.
            if (old != null && old.getPageType().equals(PageType.EXTERNAL)) {
                pageType = PageType.EXTERNAL;
            }
        }
        updatePageImpression(activity, pageType, contextInfo, term);
    }

    public @Nullable PageImpression finishPageImpression(Activity activity) {
        PageImpression pageImpression = mActivityPageImpressionMap.remove(activity);
        // Do not track if it is not a page impression
        if (pageImpression != null
                && !pageImpression.getPageType().equals(PageType.VOID)) {
            pageImpression.stopImpression();

            // VOID pages and invalid impressions are removed but not reported. The removed
            // impression is still returned, or null if none was open.
            if (pageImpression.isValid()) {
                AgofSingleton.INSTANCE.trackViewAppearance(activity, pageImpression.getPageType());
                mCimTrackerManager.getEventClient().trackEvent(pageImpression, false);
            }
        }
        return pageImpression;
    }
}
