package de.priritro.android.preference;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import de.priritro.android.R;
import de.priritro.android.misc.Utils;
import de.priritro.android.tracking.GoogleAnalyticsTracker;
import de.priritro.android.tracking.TrackerFactory;

/**
 * Settings entry that sends an analytics event and then opens a message to the contact address,
 * with the app's version name in the subject.
 */
public final class ContactPreference extends Preference {

    private final GoogleAnalyticsTracker mTracker;

    public ContactPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mTracker = TrackerFactory.createGoogleAnalyticsTracker(context);
    }

    @Override
    protected void onClick() {
        final Context context = getContext();

        // The event is sent before the intent is built, so it is recorded even if no activity can
        // handle the message.
        mTracker.trackEvent(
                context.getString(R.string.ga_category_settings),
                context.getString(R.string.ga_action_settings_contact)
        );

        final String versionName = Utils.appVersionName(context);
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(context.getString(R.string.contact_uri)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.contact_subject, versionName));
        try {
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            // No app handles the intent; the chooser tells the user so.
            context.startActivity(Intent.createChooser(intent, null));
        }
    }

}
