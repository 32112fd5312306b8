package de.priritro.android.cim_notifications;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

import timber.log.Timber;

/**
 * Sets the launcher icon badge count on Samsung, Sony and HTC launchers.
 */
public class Badge {

	/**
	 * Holds the application context so a long-lived Badge does not keep an activity alive.
	 */
	private final Context mContext;

	public Badge(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Picks the badge mechanism by a substring match on the lowercased manufacturer name. Other
	 * manufacturers get no badge. Locale.ENGLISH keeps the lowercasing independent of the device
	 * language.
	 */
	public void update(int notificationCount) {
        String manufacturerStr = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        if (manufacturerStr.contains("samsung")) {
        	// Only the content-provider path is guarded; any exception from it is logged and
        	// swallowed.
        	try {
        		updateIconBadgeSamsung(notificationCount);
        	} catch (Exception e) {
        	    Timber.w(e, "Error updating Samsung badge icon");
        	}
        } else if (manufacturerStr.contains("sony")) {
        	updateIconBadgeSony(notificationCount);
        } else if (manufacturerStr.contains("htc")) {
             updateIconBadgeHTC(notificationCount);
        }
	}

	/**
	 * Clearing sends a count of zero. On the broadcast path this also sets SHOW_MESSAGE to false.
	 */
	public void clear() {
		update(0);
	}

    private void updateIconBadgeSamsung(int count) {
        ContentValues localContentValues = new ContentValues();
        String launcherClassName = getLauncherClassName();
        localContentValues.put("package", mContext.getPackageName());
        localContentValues.put("class", launcherClassName);
        localContentValues.put("badgecount", count);
        Uri localUri = Uri.parse("content://com.sec.badge/apps");
        Timber.d("Updating icon badge to: %d", count);
        // insert the row if there was none to update
        int result = mContext.getContentResolver().update(localUri, localContentValues, "package=? AND class=?", new String[] { mContext.getPackageName(), launcherClassName });
        // update returns the number of changed rows; zero means no row exists yet for this package
        // and class.
        if (result == 0) {
            mContext.getContentResolver().insert(localUri, localContentValues);
        }
    }

    private void updateIconBadgeSony(int count) {
        Intent intent = new Intent();

        // Use this action to update the badge number for particular launcher activity.
        intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");

        // The launcher activity the badge belongs to.
        String activityName = getLauncherClassName();
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", activityName);

        // The count shown in the badge.
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count).toString());

        // Package name of the app
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", mContext.getPackageName());

        // Set this true if you want to start showing badge;
        // false will hide the badge
        if (count > 0)
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
        else
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", false);

        mContext.sendBroadcast(intent);
    }

	private void updateIconBadgeHTC(int count) {
		// Two broadcasts go out: one keyed by package name, one by the flattened component of the
		// launcher activity.
		final String ACTION_UPDATE_SHORTCUT = "com.htc.launcher.action.UPDATE_SHORTCUT";
		// the action for the m_count to display on notification widget
		final String ACTION_SET_NOTIFICATION = "com.htc.launcher.action.SET_NOTIFICATION";

		final String PACKAGENAME = "packagename";
		final String COUNT = "count";
		// set count
		Intent intent = new Intent(ACTION_UPDATE_SHORTCUT);

		intent.putExtra(PACKAGENAME, mContext.getPackageName());
		intent.putExtra(COUNT, count);
		mContext.sendBroadcast(intent);
		// set notification
		Intent i = new Intent(ACTION_SET_NOTIFICATION);

		ComponentName componentName = new ComponentName(mContext.getPackageName(), getLauncherClassName());
		i.putExtra("com.htc.launcher.extra.COMPONENT", componentName.flattenToShortString());
		i.putExtra("com.htc.launcher.extra.COUNT", count);
		mContext.sendBroadcast(i);
	}

	/**
	 * Badges are keyed to the activity the launcher starts for this package, so this resolves that
	 * activity's class.
	 */
	private String getLauncherClassName() {
		PackageManager pm = mContext.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(mContext.getPackageName());
		ComponentName componentName = intent.getComponent();
		return componentName.getClassName();
	}
}
