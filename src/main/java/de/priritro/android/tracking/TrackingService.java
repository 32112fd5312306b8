/*
 * Records clicks on brochures, products and stores for one visitor id. getInstance reads that id
 * from the app settings and returns a new instance on each call. Each trackClick overload first
 * hands the click to the static misc TrackingService. It then sends an Adjust event named by a
 * string resource.
 */
package de.priritro.android.tracking;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.entity.Brochure;
import de.priritro.android.entity.Product;
import de.priritro.android.entity.Store;
import de.priritro.android.misc.Preconditions;

/**
 * Each click is sent both through de.priritro.android.misc.TrackingService and as an Adjust event
 * tagged with the visitor id and the company id.
 */
public final class TrackingService {

    private final String mVisitorId;


    public TrackingService(String visitorId) {
        // Every instance needs a visitor id, and it is attached to every Adjust event.
        mVisitorId = Preconditions.checkNotNull(visitorId);
    }


    public static TrackingService getInstance() {
        String visitorId = Marktjagd.getContext().getSettings().getVisitorId();
        return new TrackingService(visitorId);
    }


    public void trackClick(Activity activity, Brochure brochure, CharSequence source, @Nullable CharSequence referrer,
                           @Nullable String campaing) {
        de.priritro.android.misc.TrackingService.trackClick(activity, brochure, source, referrer, campaing);

        // The Adjust event follows the misc tracking call, so an exception there prevents the
        // Adjust event.
        trackAdjustEvent(activity, activity.getString(R.string.adjust_event_click_brochure), brochure.getCompanyLink()
                .getId());
    }

    public void trackClick(Activity activity, Product product, CharSequence source, @Nullable CharSequence referrer,
                           @Nullable String campaing) {
        de.priritro.android.misc.TrackingService.trackClick(activity, product, source, referrer, campaing);

        // The product's company link supplies the company id.
        trackAdjustEvent(activity, activity.getString(R.string.adjust_event_click_product), product.getCompanyLink()
                .getId());
    }

    public void trackClick(Activity activity, Store store, CharSequence source, @Nullable CharSequence referrer,
                           @Nullable String campaing) {
        de.priritro.android.misc.TrackingService.trackClick(activity, store, source, referrer, campaing);

        // The store's company link supplies the company id.
        trackAdjustEvent(activity, activity.getString(R.string.adjust_event_click_store), store.getCompanyLink().getId());
    }


    /**
     * Both parameter keys come from string resources. The company id is sent as its decimal
     * string, for example 1234 becomes "1234".
     */
    private void trackAdjustEvent(Context context, String name, long companyId) {
        AdjustEvent event = new AdjustEvent(name);
        event.addCallbackParameter(context.getString(R.string.adjust_key_visitor_id), mVisitorId);
        event.addCallbackParameter(context.getString(R.string.adjust_key_company), String.valueOf(companyId));
        Adjust.trackEvent(event);
    }

}
