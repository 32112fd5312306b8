package de.priritro.android.preference;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.misc.AppSettings;
import de.priritro.android.misc.Settings;
import de.priritro.android.rest.CimNotificationsService;
import de.priritro.android.tracking.GoogleAnalyticsTracker;
import de.priritro.android.tracking.TrackerFactory;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Checkbox that switches favorite-store notifications on the server as well as in the local
 * preference. A click toggles and persists the box through the superclass, then sends the new
 * state for the stored user UUID; while that request is pending further clicks are ignored. A
 * failed call or unsuccessful response flips the box back and shows a network failure toast.
 */
public final class FavoriteStoresMessagingCheckBoxPreference extends CheckBoxPreference {

    private final CimNotificationsService mService;
    private final String mUserUuid;
    private final GoogleAnalyticsTracker mTracker;

    /**
     * True from sending a request until either callback runs; it guards onClick against
     * overlapping requests.
     */
    private boolean mIsSynchronizingWithApi = false;

    public FavoriteStoresMessagingCheckBoxPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mTracker = TrackerFactory.createGoogleAnalyticsTracker(context);
        mService = Marktjagd.getContext().getCimRetrofit().create(CimNotificationsService.class);
        mUserUuid = AppSettings.getInstance().getUserUuid();

        // The key ties the checked state to this setting, and the default from Settings.DEFAULTS
        // applies before any value is stored.
        setKey("de.marktjagd.android.Settings.MESSAGING_FAVORITE_STORES_ENABLED");
        setDefaultValue(Settings.DEFAULTS.get("de.marktjagd.android.Settings.MESSAGING_FAVORITE_STORES_ENABLED"));
    }

    @Override
    protected void onClick() {

        if (!mIsSynchronizingWithApi) {
            // only when we are not synchronizing with the CimAPI, will we allow the user to change state
            super.onClick();

            // Read after super.onClick, so it holds the toggled value: a box that was off sends
            // true.
            final boolean isChecked = isChecked();
            trackGAEvent(isChecked);

            final Call<Void> call = mService.enableStoreNotifications(isChecked, mUserUuid);
            call.enqueue(new OnPreferenceChangeCallback());
            // Set after enqueue; both callbacks clear it again after any revert.
            mIsSynchronizingWithApi = true;
        }
    }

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
                context.getString(R.string.ga_action_settings_favorite_stores_messaging),
                onOff
        );
    }

    /**
     * Flips the box back to the state before the click, which also persists the reverted value,
     * then reuses the shared toast for the failure message.
     */
    void resetAndNotifyUser() {
        // toggle CheckBoxPreference
        setChecked(!isChecked());
        final Toast toast = Marktjagd.getContext().getToast();
        toast.setText(R.string.notification_network_failure);
        toast.show();
    }

    private class OnPreferenceChangeCallback implements Callback<Void> {
        @Override
        public void onResponse(Response<Void> response, Retrofit retrofit) {
            if (!response.isSuccess()) {
                resetAndNotifyUser();
            }
            mIsSynchronizingWithApi = false;
        }

        @Override
        public void onFailure(Throwable t) {
            resetAndNotifyUser();
            mIsSynchronizingWithApi = false;
        }
    }
}
