/*
 * Shows a full-screen rating reminder with buttons to rate now, send feedback or be reminded
 * later, and keeps its enabled flag and snooze countdown in Settings. PopupControl checks the
 * seven-day interval, calls show, and records the day when show returns true; show itself only
 * checks the enabled flag. Each button handler updates the stored state, dismisses the window,
 * forwards the close to the listener PopupControl set beforehand, and sends an analytics event. A
 * tap on the background or a close call is handled as a later click, and an app upgrade re-enables
 * the reminder with a countdown of one.
 */
package de.priritro.android.popup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import de.priritro.android.R;
import de.priritro.android.misc.Settings;
import de.priritro.android.tracking.GoogleAnalyticsTracker;

import static de.priritro.android.misc.Preconditions.checkNotNull;

final class RatingReminderPopup implements Popup {

    private final GoogleAnalyticsTracker mTracker;
    private final Settings mSettings;
    /**
     * Null until show builds a window; close uses it to tell whether the popup was shown.
     */
    private PopupWindow mPopupWindow;
    /**
     * Set by PopupControl before show; each button handler calls it after dismissing the window.
     */
    private OnCloseListener mOnCloseListener;

    public RatingReminderPopup(@NonNull final GoogleAnalyticsTracker tracker, @NonNull final Settings settings) {
        mTracker = checkNotNull(tracker);
        mSettings = checkNotNull(settings);
    }

    @Override
    public boolean show(@NonNull final LayoutInflater inflater) {
        final Context context = inflater.getContext();
        // A disabled reminder returns false without inflating anything, so PopupControl does not
        // record the day for it.
        if (isEnabled()) {
            final View popupView = inflater.inflate(R.layout.popup_rating_reminder, null, false);
            // Matching the parent in both directions makes the window cover the screen, so the
            // background view catches taps outside the buttons.
            mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            mPopupWindow.setAnimationStyle(R.style.AnimationPopup);

            final View background = popupView.findViewById(R.id.popup_rr_background);
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClickClose(context);
                }
            });

            final View btnNow = popupView.findViewById(R.id.popup_rr_btn_now);
            btnNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClickNow(context);
                }
            });

            final View btnFeedback = popupView.findViewById(R.id.popup_rr_btn_feedback);
            btnFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClickFeedback(context);
                }
            });

            final View btnLater = popupView.findViewById(R.id.popup_rr_btn_later);
            btnLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClickLater(context);
                }
            });

            try {
                // This method may throw RuntimeExceptions
                mPopupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, 0);
            } catch (Exception ignored) {
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void close(@NonNull final Context context) {
        checkNotNull(context);

        // Only a window built by show is closed; closing counts as a later click and so lowers the
        // snooze countdown.
        if (mPopupWindow != null) {
            // reminding method delegates user choice to GA
            handleClickClose(context);
        }
    }

    @Override
    public String getPrefName() {
        return "de.marktjagd.android.Settings.POPUP_DAY_RATING_REMINDER";
    }

    @Override
    public int getIntervalDays() {
        // PopupControl compares epoch days: a reminder shown on day 19000 becomes eligible again
        // on day 19007.
        return 7;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    /**
     * Each upgrade turns the reminder back on and sets the countdown to 1, so the next later click
     * disables it again.
     */
    @Override
    public void onAppUpgrade() {
        enable();
        resetSnoozeCounter();
    }

    @Override
    public void setOnCloseListener(final OnCloseListener listener) {
        mOnCloseListener = listener;
    }

    /**
     * Orders by priority ascending, so Collections.max in PopupControl picks the highest priority;
     * two popups of priority 1 compare as 0.
     */
    @Override
    public int compareTo(@NonNull final Popup another) {
        return getPriority() < another.getPriority() ? -1 :
               another.getPriority() < getPriority() ? 1 : 0;
    }

    private void handleClickNow(final Context context) {
        // Disabled before the store activity starts, so the reminder stays off even if
        // startActivity throws.
        disable();

        final String appPackage = context.getPackageName();
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(context.getString(R.string.rate_app_app_uri, appPackage)));
        if (i.resolveActivity(context.getPackageManager()) == null) {
            // Android Market app not installed, open in browser
            i.setData(Uri.parse(context.getString(R.string.rate_app_browser_uri, appPackage)));
        }
        context.startActivity(i);

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (mOnCloseListener != null) {
            mOnCloseListener.onClose();
        }
        mTracker.trackEvent(
                context.getString(R.string.ga_category_rating_reminder),
                context.getString(R.string.ga_action_rating_reminder_now)
        );
    }

    private void handleClickFeedback(final Context context) {
        disable();

        // Stays null if the package info lookup fails, and is then passed as null into the subject
        // format.
        String version = null;
        try {
            final PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(context.getString(R.string.contact_uri)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.rr_feedback_subject, version));
        context.startActivity(intent);

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (mOnCloseListener != null) {
            mOnCloseListener.onClose();
        }
        mTracker.trackEvent(
                context.getString(R.string.ga_category_rating_reminder),
                context.getString(R.string.ga_action_rating_reminder_feedback)
        );
    }

    private void handleClickLater(final Context context) {
        snoozeRatingReminder();

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (mOnCloseListener != null) {
            mOnCloseListener.onClose();
        }
        mTracker.trackEvent(
                context.getString(R.string.ga_category_rating_reminder),
                context.getString(R.string.ga_action_rating_reminder_later),
                null,
                getRemindLaterCount()
        );
    }

    /**
     * Background taps and close calls share the later path, including the snooze and its analytics
     * event.
     */
    private void handleClickClose(final Context context) {
        handleClickLater(context);
    }

    /**
     * Decrements the stored countdown; a result above zero is saved, otherwise the reminder is
     * disabled and the stored value left unchanged. After an upgrade the value is 1, so the first
     * snooze computes 0 and disables; a stored 3 would become 2 and keep it enabled.
     */
    private void snoozeRatingReminder() {
        final String key = "de.marktjagd.android.Settings.RATING_REMINDER_SNOOZE_COUNTDOWN";
        final long currentCount = mSettings.getLong(key) - 1;
        if (0 < currentCount) {
            mSettings.setLong(key, currentCount);
        } else {
            // disable "rate" reminder
            disable();
        }
    }

    private void resetSnoozeCounter() {
        mSettings.setLong("de.marktjagd.android.Settings.RATING_REMINDER_SNOOZE_COUNTDOWN", 1);
    }

    /**
     * Reads the countdown after the snooze step; it stays 1 when the first snooze disabled the
     * reminder, so the event carries 1 minus 1, which is 0.
     */
    private long getRemindLaterCount() {
        final String key = "de.marktjagd.android.Settings.RATING_REMINDER_SNOOZE_COUNTDOWN";
        return 1 - mSettings.getLong(key);
    }

    private void disable() {
        mSettings.setBoolean("de.marktjagd.android.Settings.RATING_REMINDER_ENABLED", false);
    }

    private void enable() {
        mSettings.setBoolean("de.marktjagd.android.Settings.RATING_REMINDER_ENABLED", true);
    }

    private boolean isEnabled() {
        return mSettings.getBoolean("de.marktjagd.android.Settings.RATING_REMINDER_ENABLED");
    }
}
