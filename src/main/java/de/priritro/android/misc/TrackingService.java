package de.priritro.android.misc;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.google.android.gms.appindexing.AndroidAppUri;

import de.priritro.android.Marktjagd;
import de.priritro.android.entity.Brochure;
import de.priritro.android.entity.Trackable;
import de.priritro.android.entity.Tracking;
import de.priritro.android.entity.TrackingList;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.location.LocationHistory;
import de.priritro.android.restclient.TrackingBugRequest;
import de.priritro.android.restclient.TrackingRequest;
import de.priritro.android.restclient.TrackingsRequest;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * This service is used to track certain user interactions. Its basic workflow looks as follows:
 * Some other component calls one of the public tracking methods which will result in the service
 * being started via an intent. Soon after, {@link #onHandleIntent(Intent)} is called and the actual
 * requests are performed.
 * <p>
 * Note that an exception is made for impressions, the requests for which are queued up until their
 * number exceeds 50. This is done in order to bundle these requests together.
 * </p>
 * <p>
 * Further note that activities which have been called by Google Crawler should not be tracked.
 * </p>
 */
public final class TrackingService extends IntentService {

    /**
     * This list is static so queued impressions outlive a single service instance, which
     * IntentService stops once its queue drains. It lives only in process memory, so impressions
     * not yet flushed are lost when the process ends. onHandleIntent runs on the one worker
     * thread, which serialises access from this class.
     */
    private static final List<Tracking> sImpressionTrackings = new LinkedList<>();

    private final RequestQueue mRequestQueue;
    private final String mVisitorId;
    private final String mClient;
    private final Tracking.Screen mScreen;

    /**
     * The system creates the service through this no-argument constructor before a base Context is
     * attached, so every value here comes from the application object. Visitor id, client and
     * screen are read once and reused for every tracking this instance sends.
     */
    public TrackingService() {
        super("TrackingService");

        // Initialize fields
        Marktjagd context = Marktjagd.getContext();
        mRequestQueue = context.getRequestQueue();
        mVisitorId = context.getSettings().getString("de.marktjagd.android.Settings.VISITOR_ID");
        mClient = generateClient(context);
        mScreen = generateScreen(context);
    }

    /**
     * Tracks the click on a trackable object.
     *
     * @param activity Activity initiating the tracking
     * @param trackable Trackable for which the click shall be submitted <b>(required)</b>
     * @param source Source of the trackable <b>(required)</b>
     * @param referrer Referrer of the trackable
     * @param campaign Campaign that was used to access the trackable
     */
    @SuppressWarnings("WeakerAccess")
    public static <T extends Parcelable & Trackable>
            void trackClick(Activity activity, T trackable, CharSequence source,
                    @Nullable CharSequence referrer, @Nullable String campaign) {

        // Only do the actual tracking if the activity has not been called by Google Crawler
        if (!isCalledByGoogleCrawler(activity)) {

            // Submit intent to service
            Intent intent = new Intent(activity, TrackingService.class);
            intent.setAction("de.marktjagd.android.tracking.action.CLICK");
            intent.putExtra("de.marktjagd.android.misc.extra.TRACKABLE", trackable);
            // Only clicks carry a campaign, and it is folded into the source string.
            intent.putExtra("de.marktjagd.android.misc.extra.SOURCE", appendCampaign(source, campaign));
            intent.putExtra("de.marktjagd.android.misc.extra.REFERRER", referrer);
            activity.startService(intent);
        }
    }

    /**
     * Shortcut for {@link #trackImpression(Activity, T, CharSequence, CharSequence, Brochure.PageList.Page)}
     * with {@code null} as the page reference.
     *
     * @param activity Activity initiating the tracking
     * @param trackable Trackable for which the impression shall be submitted <b>(required)</b>
     * @param source Source of the trackable <b>(required)</b>
     * @param referrer Referrer of the trackable
     */
    @SuppressWarnings("WeakerAccess")
    public static <T extends Parcelable & Trackable>
            void trackImpression(Activity activity, T trackable, CharSequence source,
                    @Nullable CharSequence referrer) {
        trackImpression(activity, trackable, source, referrer, null);
    }

    /**
     * Tracks the impression on a trackable object.
     *
     * @param activity Activity initiating the tracking
     * @param trackable Trackable object for which the impression shall be submitted <b>(required)</b>
     * @param source Source of the trackable <b>(required)</b>
     * @param referrer Referrer of the trackable
     * @param page Current page list page
     */
    @SuppressWarnings("WeakerAccess")
    public static <T extends Parcelable & Trackable>
            void trackImpression(Activity activity, T trackable, CharSequence source,
                    @Nullable CharSequence referrer, @Nullable Brochure.PageList.Page page) {

        // Only do the actual tracking if the activity has not been called by Google Crawler
        if (!isCalledByGoogleCrawler(activity)) {

            // Submit intent to service
            Intent intent = new Intent(activity, TrackingService.class);
            intent.setAction("de.marktjagd.android.tracking.action.IMPRESSION");
            intent.putExtra("de.marktjagd.android.misc.extra.TRACKABLE", trackable);
            intent.putExtra("de.marktjagd.android.misc.extra.SOURCE", source);
            intent.putExtra("de.marktjagd.android.misc.extra.REFERRER", referrer);
            // Without a page no extra is added, and onHandleIntent then reads the page as null.
            if (page != null) {
                intent.putExtra("de.marktjagd.android.misc.extra.PAGE", page);
            }
            activity.startService(intent);
        }
    }

    /**
     * Tracks the amount of time a brochure page was viewed.
     *
     * @param activity Activity initiating the tracking
     * @param brochure Brochure for which the show shall be submitted <b>(required)</b>
     * @param source Source of the trackable <b>(required)</b>
     * @param referrer Referrer of the trackable
     * @param page Current page list page
     * @param duration Amount of time the page was viewed
     */
    @SuppressWarnings("WeakerAccess")
    public static void trackShow(Activity activity, Brochure brochure, CharSequence source,
                                 @Nullable CharSequence referrer, Brochure.PageList.Page page,
                                 float duration) {

        // Only do the actual tracking if the activity has not been called by Google Crawler
        if (!isCalledByGoogleCrawler(activity)) {

            // Submit intent to service
            Intent intent = new Intent(activity, TrackingService.class);
            intent.setAction("de.marktjagd.android.tracking.action.SHOW");
            intent.putExtra("de.marktjagd.android.misc.extra.TRACKABLE", brochure);
            intent.putExtra("de.marktjagd.android.misc.extra.SOURCE", source);
            intent.putExtra("de.marktjagd.android.misc.extra.REFERRER", referrer);
            // Show always sends the page extra, and handleShow sets it even when null.
            intent.putExtra("de.marktjagd.android.misc.extra.PAGE", page);
            intent.putExtra("de.marktjagd.android.misc.extra.DURATION", duration);
            activity.startService(intent);
        }
    }

    /**
     * Shortcut for {@link #trackLead(Activity, T, CharSequence, CharSequence, Uri, Brochure.PageList.Page)}
     * with {@code null} as the page reference.
     *
     * @param activity Activity initiating the tracking
     * @param trackable Trackable for which the lead shall be submitted <b>(required)</b>
     * @param source Source of the trackable <b>(required)</b>
     * @param referrer Referrer of the trackable
     * @param target Target of the lead <b>(required)</b>
     */
    @SuppressWarnings("WeakerAccess")
    public static <T extends Parcelable & Trackable>
            void trackLead(Activity activity, T trackable, CharSequence source,
                    @Nullable CharSequence referrer, Uri target) {
        trackLead(activity, trackable, source, referrer, target, null);
    }

    /**
     * Tracks the lead on a trackable object.
     *
     * @param activity Activity initiating the tracking
     * @param trackable Trackable for which the lead shall be submitted <b>(required)</b>
     * @param source Source of the trackable <b>(required)</b>
     * @param referrer Referrer of the trackable
     * @param target Target of the lead <b>(required)</b>
     * @param page Current page list page
     */
    @SuppressWarnings("WeakerAccess")
    public static <T extends Parcelable & Trackable> void trackLead(Activity activity,
            T trackable, CharSequence source, @Nullable CharSequence referrer, Uri target,
            @Nullable Brochure.PageList.Page page) {

        // Only do the actual tracking if the activity has not been called by Google Crawler
        if (!isCalledByGoogleCrawler(activity)) {

            // Submit intent to service
            Intent intent = new Intent(activity, TrackingService.class);
            intent.setAction("de.marktjagd.android.tracking.action.LEAD");
            intent.putExtra("de.marktjagd.android.misc.extra.TRACKABLE", Preconditions.checkNotNull(trackable));
            intent.putExtra("de.marktjagd.android.misc.extra.SOURCE", source);
            intent.putExtra("de.marktjagd.android.misc.extra.REFERRER", referrer);
            // The target is checked again in handleLead, which throws if it is null.
            intent.putExtra("de.marktjagd.android.misc.extra.TARGET", Preconditions.checkNotNull(target));
            if (page != null) {
                intent.putExtra("de.marktjagd.android.misc.extra.PAGE", page);
            }
            activity.startService(intent);
        }
    }

    /**
     * Tracks the inquiry of a trackable object.
     *
     * @param activity Activity initiating the tracking
     * @param trackable Trackable for which the inquiry shall be submitted <b>(required)</b>
     * @param source Source of the trackable <b>(required)</b>
     * @param referrer Referrer of the trackable
     * @param target Target of the inquiry <b>(required)</b>
     */
    @SuppressWarnings("WeakerAccess")
    public static <T extends Parcelable & Trackable>
            void trackInquiry(Activity activity, T trackable, CharSequence source,
                    @Nullable CharSequence referrer, Uri target) {
        // Only do the actual tracking if the activity has not been called by Google Crawler
        if (!isCalledByGoogleCrawler(activity)) {

            // Submit intent to service
            Intent intent = new Intent(activity, TrackingService.class);
            intent.setAction("de.marktjagd.android.tracking.action.INQUIRY");
            intent.putExtra("de.marktjagd.android.misc.extra.TRACKABLE", trackable);
            intent.putExtra("de.marktjagd.android.misc.extra.SOURCE", source);
            intent.putExtra("de.marktjagd.android.misc.extra.REFERRER", referrer);
            intent.putExtra("de.marktjagd.android.misc.extra.TARGET", target);
            activity.startService(intent);
        }
    }

    /**
     * Only a referrer with the android-app scheme is inspected. A missing extra, a web referrer or
     * any other package counts as not crawled, so tracking goes ahead.
     */
    private static boolean isCalledByGoogleCrawler(Activity activity) {
        boolean isCrawler = false;

        // Get referrer of activity to check if activity was called by Google Crawler
        String referrer = activity.getIntent().getStringExtra(Intent.EXTRA_REFERRER_NAME);

        // Only trigger tracking if the referrer is not Google Crawler
        if (referrer != null) {
            Uri referrerUri = Uri.parse(referrer);

            if (referrerUri != null) {
                String scheme = referrerUri.getScheme();

                if (scheme != null && scheme.equals("android-app")) {
                    AndroidAppUri appUri = AndroidAppUri.newAndroidAppUri(referrerUri);
                    String referrerPackage = appUri.getPackageName();
                    isCrawler = "com.google.appcrawler".equals(referrerPackage);
                }
            }
        }

        return  isCrawler;
    }

    /**
     * A null source throws NullPointerException here, so on the click path a missing source fails
     * in the caller rather than in handleClick. The campaign is appended unencoded: source "list"
     * with campaign "spring" gives "list?campaign=spring", and an empty campaign still adds
     * "?campaign=".
     */
    private static String appendCampaign(CharSequence source, @Nullable String campaign) {
        StringBuilder sb = new StringBuilder(source);
        if (campaign != null) {
            sb.append("?campaign=");
            sb.append(campaign);
        }
        return sb.toString();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Android may hand over a null intent; nothing is tracked then.
        if (intent != null) {

            // If trackable is not set, do nothing
            Trackable trackable = intent.getParcelableExtra("de.marktjagd.android.misc.extra.TRACKABLE");
            // An intent without a trackable is dropped silently, before any source or target check
            // runs.
            if (trackable != null) {

                // Get common extras
                CharSequence source = intent.getCharSequenceExtra("de.marktjagd.android.misc.extra.SOURCE");
                CharSequence referrer = intent.getCharSequenceExtra("de.marktjagd.android.misc.extra.REFERRER");
                Brochure.PageList.Page page = intent.getParcelableExtra("de.marktjagd.android.misc.extra.PAGE");

                // Submit tracking
                switch (intent.getAction()) {
                    case "de.marktjagd.android.tracking.action.CLICK":
                        handleClick(trackable, source, referrer);
                        break;
                    case "de.marktjagd.android.tracking.action.IMPRESSION":
                        handleImpression(trackable, source, referrer, page);
                        break;
                    case "de.marktjagd.android.tracking.action.SHOW":
                        // A missing duration reads as 0, which createTracking leaves unset.
                        float duration = intent.getFloatExtra("de.marktjagd.android.misc.extra.DURATION", 0);
                        handleShow(trackable, source, referrer, page, duration);
                        break;
                    case "de.marktjagd.android.tracking.action.LEAD":
                        Uri leadTarget = intent.getParcelableExtra("de.marktjagd.android.misc.extra.TARGET");
                        handleLead(trackable, source, referrer, leadTarget, page);
                        break;
                    case "de.marktjagd.android.tracking.action.INQUIRY":
                        Uri inquiryTarget = intent.getParcelableExtra("de.marktjagd.android.misc.extra.TARGET");
                        handleInquiry(trackable, source, referrer, inquiryTarget);
                        break;
                }
            }
        }
    }

    /**
     * These handlers throw on the worker thread. The checks guard values that onHandleIntent reads
     * from the intent without validating them.
     */
    @SuppressWarnings("ConstantConditions")
    private void handleClick(Trackable trackable, CharSequence source, CharSequence referrer) {

        // Check source
        if (source == null)
            throw new IllegalArgumentException("Attribute 'source' for click tracking is NULL");

        // Submit tracking
        Tracking tracking =
                createTracking(trackable.getTrackingObject(), "click", source, referrer, null, 0);
        mRequestQueue.add(new TrackingRequest(tracking));

        // Send tracking bug requests
        List<String> trackingBugs = trackable.getTrackingBugs();
        // One timestamp is taken per click and shared by all bugs of that trackable. Every
        // occurrence of the placeholder is replaced, and URLs without it are sent unchanged.
        String cacheBuster = String.valueOf(System.currentTimeMillis());

        for (String trackingBug : trackingBugs) {
            String url = trackingBug.replace("%%CACHEBUSTER%%", cacheBuster);
            mRequestQueue.add(new TrackingBugRequest(url));
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void handleImpression(Trackable trackable, CharSequence source, CharSequence referrer,
                                  Brochure.PageList.Page page) {

        // Check source
        if (source == null)
            throw new IllegalArgumentException("Attribute 'source' for impression tracking is NULL");

        // Add tracking to the already existing ones
        Tracking.TrackingObject trackingObject = trackable.getTrackingObject();

        if (page != null) {
            // The page is set on the tracking object before the tracking is built, so it becomes
            // part of the queued entry.
            trackingObject.setPage(page);
        }

        sImpressionTrackings.add(createTracking(trackingObject, "impression", source, referrer, null, 0));

        // Check size of tracking cache and submit impression trackings if required
        if (sImpressionTrackings.size() > 50) {
            // The flush runs only once the list holds more than 50 entries, so every batch sent
            // carries exactly 51 impressions. Up to 50 stay queued between calls and wait for
            // later impressions.
            TrackingList trackings = new TrackingList();
            // The entries are copied before the clear, so the request keeps its own list while the
            // cache refills.
            trackings.addAll(sImpressionTrackings);
            sImpressionTrackings.clear();

            mRequestQueue.add(new TrackingsRequest(trackings));
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void handleShow(Trackable trackable, CharSequence source, CharSequence referrer,
                            Brochure.PageList.Page page, float duration) {

        // Check source
        if (source == null)
            throw new IllegalArgumentException("Attribute 'source' for show tracking is NULL");

        // Submit tracking
        Tracking.TrackingObject trackingObject = trackable.getTrackingObject();
        // Unlike impressions and leads, a show always overwrites the page, even with null.
        trackingObject.setPage(page);
            
        Tracking tracking = createTracking(trackingObject, "show", source, referrer, null, duration);
        mRequestQueue.add(new TrackingRequest(tracking));
    }

    @SuppressWarnings("ConstantConditions")
    private void handleLead(Trackable trackable, CharSequence source, CharSequence referrer,
                            Uri target, Brochure.PageList.Page page) {

        // Check source and target
        if (source == null)
            throw new IllegalArgumentException("Attribute 'source' for lead tracking is NULL");
        if (target == null)
            throw new IllegalArgumentException("Attribute 'target' for lead tracking is NULL");

        // Submit tracking
        Tracking.TrackingObject trackingObject = trackable.getTrackingObject();
        if (page != null) {
            trackingObject.setPage(page);
        }
        
        Tracking tracking = createTracking(trackingObject, "lead", source, referrer, target, 0);
        mRequestQueue.add(new TrackingRequest(tracking));
    }

    @SuppressWarnings("ConstantConditions")
    private void handleInquiry(Trackable trackable, CharSequence source, CharSequence referrer,
                               Uri target) {

        // Check source and target
        if (source == null)
            throw new IllegalArgumentException("Attribute 'source' for inquiry tracking is NULL");
        if (target == null)
            throw new IllegalArgumentException("Attribute 'target' for inquiry tracking is NULL");

        // Submit tracking
        Tracking.TrackingObject trackingObject = trackable.getTrackingObject();
        Tracking tracking = createTracking(trackingObject, "inquiry", source, referrer, target, 0);
        mRequestQueue.add(new TrackingRequest(tracking));
    }

    private Tracking createTracking(Tracking.TrackingObject trackingObject, String action,
                                    CharSequence source, CharSequence referrer,
                                    @Nullable Uri target, float duration) {

        // Create new tracking
        Tracking tracking = new Tracking();
        tracking.setTrackingObject(trackingObject);
        tracking.setAction(action);
        tracking.setSource(source);
        tracking.setReferrer(referrer);

        // Add member variables
        tracking.setVisitorId(mVisitorId);
        tracking.setClient(mClient);
        tracking.setScreen(mScreen);

        // Pull location from last location history entry and append if present
        LocationHistory locationHistory = Marktjagd.getContext().getLocationHistory();
        FormattedAddress location = locationHistory.getLast();
        // Coordinates are narrowed from double to float, which keeps about seven significant
        // digits. A longitude near 13 keeps a step of roughly 1e-6 degrees, about 0.1 m.
        if (location != null) {
            tracking.setLongitude((float) location.getLongitude());
            tracking.setLatitude((float) location.getLatitude());
        }

        // Add target if present
        if (target != null) {
            tracking.setTarget(target.toString());
        }

        // Add duration if present
        if (0 < duration) {
            tracking.setDuration(duration);
        }

        // Return tracking
        return tracking;
    }

    private String generateClient(Context context) {
        String appVersionName = null;
        int appVersionCode = 0;

        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
            appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is. A failed package
        // lookup ends the string in "null (0)", e.g. "Android 6.0 (API 23); MAKER MODEL; null
        // (0)".
        return String.format(Locale.ENGLISH, "Android %s (API %d); %s %s; %s (%d)",
                Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
                Build.MANUFACTURER.toUpperCase(), Build.MODEL, appVersionName, appVersionCode);
    }

    private Tracking.Screen generateScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // This is the pixel size of the default display when the service is constructed, so width
        // and height follow the orientation at that moment, not when a tracking is sent.
        wm.getDefaultDisplay().getMetrics(metrics);

        Tracking.Screen screen = new Tracking.Screen();
        screen.setWidth(metrics.widthPixels);
        screen.setHeight(metrics.heightPixels);
        // Density is the dp-to-px factor; 2.0 means 2 px per dp.
        screen.setScale(metrics.density);
        return screen;
    }
}
