package de.priritro.android.preference;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.util.AttributeSet;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.misc.Settings;
import de.priritro.android.tracking.GoogleAnalyticsTracker;
import de.priritro.android.tracking.TrackerFactory;

/**
 * Checkbox for general messaging that tracks each toggle and copies the new state into a second
 * boolean setting; unlike the favorite-stores checkbox it makes no network call.
 */
public final class GeneralMessagingCheckBoxPreference extends CheckBoxPreference {

    private final Settings mSettings;
    private final GoogleAnalyticsTracker mTracker;

    public GeneralMessagingCheckBoxPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mTracker = TrackerFactory.createGoogleAnalyticsTracker(context);
        mSettings = Marktjagd.getContext().getSettings();

        setKey("de.marktjagd.android.Settings.MESSAGING_GENERAL_ENABLED");
        setDefaultValue(Settings.DEFAULTS.get("de.marktjagd.android.Settings.MESSAGING_GENERAL_ENABLED"));
    }

    @Override
    protected void onClick() {
        // The superclass toggles and persists the box first, so isChecked below returns the new
        // state.
        super.onClick();

        final boolean isChecked = isChecked();
        trackGAEvent(isChecked);
        // Mirrors the checked state under a separate key, so that setting follows this preference
        // on every click.
        mSettings.setBoolean("GCM_ENABLED", isChecked);
    }

    /**
     * Labels the event on or off from the state after the click.
     */
    private void trackGAEvent(final boolean isChecked) {
        final Context context = getContext();
        final String onOff;
        if (isChecked) {
            onOff = context.getString(R.string.ga_label_settings_on);
        } else {
            onOff = context.getString(R.string.ga_label_settings_off);
        }

        mTracker.trackEvent(
                context.getString(R.string.ga_category_settings),
                context.getString(R.string.ga_action_settings_general_messaging),
                onOff
        );
    }
}
