package de.priritro.android.popup;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import de.priritro.android.Marktjagd;
import de.priritro.android.misc.Settings;
import de.priritro.android.tracking.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.threeten.bp.LocalDate;

import static de.priritro.android.misc.Preconditions.checkNotNull;
import static de.priritro.android.tracking.TrackerFactory.createGoogleAnalyticsTracker;

/**
 * Chooses and shows at most one popup per call. Today's date is fixed when the instance is
 * created, so an instance kept past midnight still uses the earlier day.
 */
public final class PopupControl {

    private final Context mContext;
    private final Settings mSettings;
    /**
     * Today as a day count since 1970-01-01. It is compared with the stored last-shown day of each
     * popup.
     */
    private final long mEpochDays;
    private final List<Popup> mPopups;
    private OnCloseListener mOnCloseListener;
    private Popup mShownPopup;

    private PopupControl(@NonNull final Context context, @NonNull final Settings settings, final long epochDays,
                         @NonNull final List<Popup> popups) {

        mContext = checkNotNull(context);
        mSettings = checkNotNull(settings);
        mEpochDays = epochDays;
        mPopups = checkNotNull(popups);
    }

    /**
     * Factory method. Creates and returns an instance of {@link PopupControl}.
     *
     * @param context A Context
     * @return A popup control
     */
    public static PopupControl getInstance(@NonNull final Context context) {
        checkNotNull(context);
        final GoogleAnalyticsTracker tracker = createGoogleAnalyticsTracker(context);
        final Settings settings = Marktjagd.getContext().getSettings();
        final long epochDays = LocalDate.now().toEpochDay();

        final List<Popup> popups = new ArrayList<>(1);
        popups.add(new RatingReminderPopup(tracker, settings));

        return new PopupControl(context, settings, epochDays, popups);
    }

    /**
     * Records today as every popup's last-shown day before letting the popup reset itself. No
     * popup can then appear until its full interval has passed since the upgrade. For example, an
     * upgrade on day 19000 with a 7-day interval allows a popup again from day 19007.
     */
    public void onAppUpgrade() {
        for (final Popup p : mPopups) {
            if (p != null) {
                updateDayOfLastPopup(p);
                p.onAppUpgrade();
            }
        }
    }

    /**
     * Shows the most important popup, if there is one.
     * <p/>
     * Determines the most important popup depending on its priority and the last show date.
     * The popup will NOT be shown if the current date (today) is earlier than last show date + interval.
     * Most popups are shown only as soon as the "interval" days have passed.
     *
     * @return {@code true} if the popup was shown successfully;
     * Otherwise if there is any reason which prevented the popup from being shown, method returns {@code false}.
     */
    public boolean showPopup() {
        final Popup popup = getEligiblePopup();
        // Only an Activity context supplies the LayoutInflater used to show the window. With any
        // other context, nothing is shown and the method returns false.
        if (popup != null && mContext instanceof Activity) {
            popup.setOnCloseListener(new Popup.OnCloseListener() {
                @Override
                public void onClose() {
                    if (mOnCloseListener != null) {
                        mOnCloseListener.onClose();
                    }
                }
            });
            final Activity activity = (Activity) mContext;
            final LayoutInflater layoutInflater = activity.getLayoutInflater();
            // The show day is stored only when the popup reports success. A popup that declines,
            // for example because it is disabled, is checked again on the next call.
            if (popup.show(layoutInflater)) {
                updateDayOfLastPopup(popup);
                mShownPopup = popup;
                return true;
            }
        }

        return false;
    }

    /**
     * Closes the most important (shown) popup.
     */
    public void closePopup() {
        final Popup popup = mShownPopup != null ? mShownPopup : getEligiblePopup();
        if (popup != null) {
            popup.close(mContext);
        }
    }

    /**
     * Sets a listener that gets notified when a popup gets closed.
     *
     * @param listener A close event listener
     */
    public void setOnCloseListener(OnCloseListener listener){
        mOnCloseListener = listener;
    }

    /**
     * Removes null entries and popups still inside their interval from mPopups itself. Such popups
     * stay gone for the rest of this instance's life. Returns the highest-ordered popup that
     * remains, or null when the list is empty.
     */
    private Popup getEligiblePopup() {
        final Iterator<Popup> iterator = mPopups.iterator();
        while (iterator.hasNext()) {
            final Popup popup = iterator.next();
            if (popup == null) {
                iterator.remove();
            } else {
                final int interval = popup.getIntervalDays();
                final int dayOfLastPopup = getDayOfLastPopup(popup);
                // A popup never shown before reads as day 0 and is therefore eligible. If it was
                // last shown on day 19000 with an interval of 7, it is skipped through day 19006
                // and eligible from day 19007.
                if (mEpochDays < dayOfLastPopup + interval) {
                    // do not show this popup because its interval has not passed, yet
                    iterator.remove();
                }
            }
        }

        return mPopups.isEmpty() ? null : Collections.max(mPopups);
    }

    private int getDayOfLastPopup(final Popup popup) {
        // The stored long is narrowed to int, and a missing preference yields 0.
        return (int) mSettings.getSharedPreferences().getLong(popup.getPrefName(), 0);
    }

    private void updateDayOfLastPopup(final Popup popup) {
        // apply() writes the change asynchronously. A read through the same SharedPreferences
        // still sees the new value at once.
        mSettings.getSharedPreferences()
                .edit()
                .putLong(popup.getPrefName(), mEpochDays)
                .apply();
    }

    public interface OnCloseListener {
        void onClose();
    }
}
