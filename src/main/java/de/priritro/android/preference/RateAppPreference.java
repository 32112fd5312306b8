package de.priritro.android.preference;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import de.priritro.android.R;
import de.priritro.android.tracking.GoogleAnalyticsTracker;
import de.priritro.android.tracking.TrackerFactory;

/**
 * Settings entry that records an analytics event and opens the app's rating page, falling back to
 * the browser URI when no activity resolves the app store URI.
 */
public final class RateAppPreference extends Preference {

    private final GoogleAnalyticsTracker mTracker;

    public RateAppPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mTracker = TrackerFactory.createGoogleAnalyticsTracker(context);
    }

    @Override
    protected void onClick() {
        final Context context = getContext();

        // Tracked before the page opens, so the event is sent even if startActivity throws.
        mTracker.trackEvent(
                context.getString(R.string.ga_category_settings),
                context.getString(R.string.ga_action_settings_rate_app)
        );

        final String appPackage = context.getPackageName();
        final Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        // Both URIs are string resources formatted with this app's package name.
        i.setData(Uri.parse(context.getString(R.string.rate_app_app_uri, appPackage)));
        if (i.resolveActivity(context.getPackageManager()) == null) {
            // Android Market app not installed, open in browser
            i.setData(Uri.parse(context.getString(R.string.rate_app_browser_uri, appPackage)));
        }
        context.startActivity(i);
    }

}
