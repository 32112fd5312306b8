/*
 * Shows the cached notifications in a list with an ad banner, and reports each item's first show
 * and first click to the CIM event tracker. onCreate inflates the layout into the drawer's content
 * frame, binds the ad view, registers a local receiver for "notifications-json-updated" and starts
 * the ad load. onResume reads the cache through updateNotificationsContent, sorts it and feeds the
 * single adapter. When the activity stops, the first notification's timestamp is stored as the
 * last read one and the update action is broadcast. The adapter calls back into didShowItem and
 * didClickItem, which share a per-instance map so that each page, event type and URL combination
 * is tracked once.
 */
package de.priritro.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mirinix.cimTracker.CimTrackerManager;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.adapter.NotificationsAdapter;
import de.priritro.android.ads.AdListener;
import de.priritro.android.cim_notifications.NotificationsManager;
import de.priritro.android.entity.Notification;
import de.priritro.android.receiver.NotificationsReceiver;
import de.priritro.android.scan.Intents;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class NotificationsActivity extends NavigationDrawerActivity implements NotificationsAdapter.NotificationAdapterListener
{
    /**
     * Latest list read from the cache. It is kept when a later read yields null, and it is sorted
     * in place before each rebind, so index 0 follows that sort order.
     */
    private List<Notification> mNotifications;

    private NotificationsAdapter mAdapter;
    /**
     * Keys of the form page_type_url that were already tracked during this activity instance; only
     * the keys are used and the values are never read. The map is created in onCreate and never
     * cleared, so a repeated show or click is tracked once until the activity is recreated.
     */
    private HashMap<String, Object> mDuplicateTrackPreventer;
    private CimTrackerManager mCimTrackerManager;
    private NotificationsManager mNotificationsManager;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it also receives the broadcast that
     * this activity sends itself from onStop.
     */
    private BroadcastReceiver mJsonUpdateMessageReceiver;

    /**
     * Filled by the generated view binder and null until ButterKnife.bind runs in onCreate; every
     * lifecycle method below dereferences it.
     */
    @Bind(R.id.ad_unit) PublisherAdView mPublisherAdView;

    @Override
    public void onCreate(final Bundle pSavedInstanceState)
    {
        super.onCreate(pSavedInstanceState);

        final Marktjagd lMarktjagd = Marktjagd.getContext();
        mCimTrackerManager = lMarktjagd.getCimTrackerManager();
        mNotificationsManager = NotificationsManager.getInstance();

        final ViewGroup lContentFrame = (ViewGroup) findViewById(R.id.content);
        // Attaches the layout to the parent's content frame. This must happen before
        // ButterKnife.bind, which looks up ad_unit and fails if the view is absent.
        getLayoutInflater().inflate(R.layout.activity_notifications, lContentFrame, true);

        ButterKnife.bind(this);

        final ActionBar lBar = getSupportActionBar();

        if (lBar != null)
        {
            lBar.setTitle(R.string.notifications_title);
        }

        // refresh the list whenever the notifications JSON has been updated
        mJsonUpdateMessageReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                updateNotificationsContent();
            }
        };

        mDuplicateTrackPreventer = new HashMap<>();

        LocalBroadcastManager.getInstance(this).registerReceiver(mJsonUpdateMessageReceiver, new IntentFilter("notifications-json-updated"));


        // Runs last because it needs the bound ad view and the tracker manager set above.
        loadAdContent();
    }

    @Override
    protected void onDestroy()
    {
        // The ad view is destroyed and the receiver unregistered before the superclass teardown,
        // so no further broadcasts reach this instance.
        mPublisherAdView.destroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mJsonUpdateMessageReceiver);

        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        // Runs before super.onStop while mNotifications still holds the displayed list. The
        // broadcast it sends comes back to this activity's own receiver, which stays registered
        // until onDestroy.
        markNotificationsAsRead();
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Re-reads the cache each time the activity returns to the foreground, so changes made
        // while it was hidden are shown.
        updateNotificationsContent();

        mPublisherAdView.resume();
    }

    @Override
    protected void onPause()
    {
        mPublisherAdView.pause();

        super.onPause();
    }

    /**
     * Load content into the Ad view.
     */
    private void loadAdContent()
    {
        // The listener is tagged with a tracking name and the ad unit id. On a failed load it runs
        // the base handling and then hides the banner, so a failed slot takes no space.
        final AdListener lAdListener = new AdListener(mCimTrackerManager, "AD_BANNER_NOTIF_CENTER", mPublisherAdView.getAdUnitId()) {

            @Override
            public void onAdFailedToLoad(final int pErrorCode)
            {
                super.onAdFailedToLoad(pErrorCode);

                mPublisherAdView.setVisibility(View.GONE);
            }
        };

        mPublisherAdView.setAdListener(lAdListener);

        final PublisherAdRequest lAdRequest = new PublisherAdRequest.Builder().build();
        mPublisherAdView.loadAd(lAdRequest);
        // The request is tracked right after loadAd, whether or not the ad later loads.
        lAdListener.trackAdRequest();

        // loadAd returns before the ad arrives, so the banner is shown here and the failure
        // callback may later set it to GONE.
        mPublisherAdView.setVisibility(View.VISIBLE);
    }

    private void updateNotificationsContent()
    {
        // The cache is re-read on every call. When it yields nothing, the list already held is
        // re-sorted and rebound.
        final List<Notification> lCachedNotifications = mNotificationsManager.getCachedJsonForNotifications();
        if (lCachedNotifications != null)
        {
            mNotifications = lCachedNotifications;
        }

        // request fresh notifications if the cached ones are no longer valid
        if (!mNotificationsManager.areCachedNotificationsStillValid())
        {
            mNotificationsManager.requestNotifications();
        }

        // Nothing is bound while neither this read nor any earlier one has produced a list.
        if (mNotifications != null)
        {
            Collections.sort(mNotifications);

            final ListView lListView = (ListView) findViewById(R.id.contentPlaceholder);

            // The adapter is created and attached only once; later calls just pass it the
            // re-sorted list.
            if (mAdapter == null)
            {
                mAdapter = new NotificationsAdapter(this);
                mAdapter.setListener(this);
                lListView.setAdapter(mAdapter);
            }
            mAdapter.updateValues(mNotifications);
        }
    }

    private void markNotificationsAsRead()
    {
        // set timestamp of latest notification as "last read one"
        if (mNotifications != null && mNotifications.size() > 0)
        {
            // Index 0 is the first element after Collections.sort, which uses Notification's own
            // compareTo, so the stored timestamp depends on that ordering.
            final long lLatestNotificationTimestamp = mNotifications.get(0).getDate().getTime();
            mNotificationsManager.setNotificationsLastReadTimestamp(lLatestNotificationTimestamp);

            // The same action is sent twice. The local broadcast reaches this activity's receiver,
            // which rereads the cache. The explicit broadcast targets NotificationsReceiver, which
            // a LocalBroadcastManager broadcast reaches only if that receiver is registered with
            // the manager.
            final Intent lBroadcastIntent = new Intent("notifications-json-updated");
            LocalBroadcastManager.getInstance(this).sendBroadcast(lBroadcastIntent);
            sendBroadcast(new Intent(lBroadcastIntent).setClass(this, NotificationsReceiver.class));
        }
    }

    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent)
    {
        boolean lHandled = true;
        // The search key always opens SearchActivity and is reported as handled; every other key
        // goes to the superclass.
        if (pKeyCode == KeyEvent.KEYCODE_SEARCH)    // we are not here yet -> start search
        {
            final Intent i = new Intent(this, SearchActivity.class);
            startActivity(i);
            lHandled = true;
        }
        else
        {
            lHandled = super.onKeyDown(pKeyCode, pEvent);
        }
        return lHandled;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu pMenu)
    {
        final MenuInflater lInflater = getMenuInflater();
        // The scan items are inflated before the global ones into the same menu, and then the
        // superclass may add its own items.
        lInflater.inflate(R.menu.scan, pMenu);
        lInflater.inflate(R.menu.global, pMenu);

        return super.onCreateOptionsMenu(pMenu);
    }

    @Override
    public void didClickItem(final Notification notification, final String pPositionInList)
    {
        // Empty tracking values fall back: additional1 becomes the notification URL and
        // additional2 the list position. For example, a notification with no extras at position
        // "3" is tracked with its URL and "3".
        final String lTrackPage = notification.getTrackingKey();
        final String lTrackUrl = notification.getUrl();
        String lTrackAdditional1 = notification.getAdditional1();
        if (TextUtils.isEmpty(lTrackAdditional1))
        {
            lTrackAdditional1 = lTrackUrl;
        }
        String lTrackAdditional2 = notification.getAdditional2();
        if (TextUtils.isEmpty(lTrackAdditional2))
        {
            lTrackAdditional2 = pPositionInList;
        }
        final String lTrackTerm = notification.getTerm();

        // Only a non-empty tracking key is tracked, and the duplicate filter is consulted only
        // then, so untracked items leave no key behind. The navigation below happens on every
        // click, whether tracked or not.
        if (lTrackPage != null && lTrackPage.length() > 0 && passesDuplicateFilter(lTrackPage, "CLICK", lTrackUrl))
        {
            mCimTrackerManager.getEventClient().trackEvent(lTrackPage, "CLICK",
                                                           lTrackAdditional1, lTrackTerm, lTrackAdditional2, false);
        }

        final Intent lIntent = Intents.ResultDisplayIntent.getInstanceForUrl(this, lTrackUrl);
        startActivity(lIntent);
    }

    @Override
    public void didShowItem(final Notification notification, final String pPositionInList)
    {
        final String lTrackPage = notification.getTrackingKey();
        final String lTrackUrl = notification.getUrl();
        String lTrackAdditional1 = notification.getAdditional1();
        if (TextUtils.isEmpty(lTrackAdditional1))
        {
            lTrackAdditional1 = lTrackUrl;
        }
        String lTrackAdditional2 = notification.getAdditional2();
        if (TextUtils.isEmpty(lTrackAdditional2))
        {
            lTrackAdditional2 = pPositionInList;
        }
        final String lTrackTerm = notification.getTerm();

        // Same rules as for clicks but keyed with SHOW, so an item scrolled back into view reports
        // only its first show. A show and a click of the same item use different keys.
        if (lTrackPage != null && lTrackPage.length() > 0 && passesDuplicateFilter(lTrackPage, "SHOW", lTrackUrl))
        {
            mCimTrackerManager.getEventClient().trackEvent(lTrackPage, "SHOW",
                                                           lTrackAdditional1, lTrackTerm, lTrackAdditional2, false);
        }
    }

    /**
     * Checks and records in one step: the first call for a key stores it and returns true, and
     * later calls return false. For page P, type CLICK and URL u the key is P_CLICK_u, and a null
     * URL appears as the text null.
     */
    private boolean passesDuplicateFilter(final String pTrackPage, final String pTrackType, final String pTrackUrl)
    {
        boolean lPasses = true;

        final String lDuplicateKey = pTrackPage + "_" + pTrackType + "_" + pTrackUrl;

        if (mDuplicateTrackPreventer.containsKey(lDuplicateKey))
        {
            lPasses = false;
        }
        else
        {
            mDuplicateTrackPreventer.put(lDuplicateKey, new Object());
        }

        return lPasses;
    }
}
