/*
 * Debug settings screen built from a preference XML resource. One entry opens the beacons debug
 * screen. Another edits the stored user UUID and then offers to restart the app by scheduling
 * StartupActivity and ending the process. The remaining entries show the app version and the
 * version strings that three libraries report.
 */
package de.priritro.android.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mirinix.cimTracker.VersionInfo;
import com.mirinix.geocampaignframework.BeaconsDebugActivity;
import com.mirinix.geocampaignframework.GCFManager;
import com.mirinix.notifications.GcmManager;

import de.priritro.android.R;
import de.priritro.android.misc.AppSettings;

@SuppressWarnings("deprecation")
public class DebugActivity extends PreferenceActivity {

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Preferences must be loaded before the findPreference calls below, which look them up by
        // key in this hierarchy.
        this.addPreferencesFromResource(R.xml.pref_debug);

        // Go to GCF debug screen
        final Preference goToGcfDebugButton = this.findPreference("go_to_gcf_debug_button");
        goToGcfDebugButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(final Preference preference) {
                startActivity(new Intent(DebugActivity.this, BeaconsDebugActivity.class));
                // False marks the click as not consumed. The debug screen is already started by
                // then.
                return false;
            }
        });

        // Edit UUID
        final EditTextPreference editUuidField = (EditTextPreference)this.findPreference("edit_uuid_field");
        // The summary comes from AppSettings, not from the preference's own stored value. It is
        // set once here and is not refreshed after an edit.
        editUuidField.setSummary(AppSettings.getInstance().getUserUuid());
        editUuidField.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                final String newUuid = (String)newValue;
                // The new UUID is written straight to AppSettings. Returning false below stops the
                // EditTextPreference from saving the value itself.
                AppSettings.getInstance().setUserUuid(newUuid);
                final AlertDialog.Builder builder = new AlertDialog.Builder(DebugActivity.this);
                builder.setMessage("Restart app?").setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent mStartActivity = new Intent(DebugActivity.this, StartupActivity.class);
                        int mPendingIntentId = 123456;
                        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same
                        // request code, so only this restart intent stays scheduled.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(DebugActivity.this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager)DebugActivity.this.getSystemService(Context.ALARM_SERVICE);
                        // The RTC alarm fires 100 ms later in wall-clock time and starts
                        // StartupActivity even though the process is gone by then.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        // Ending the process makes the next launch begin in a fresh process, which
                        // the alarm above then starts.
                        System.exit(0);
                    }
                }).setNegativeButton("Cancel", null);

                builder.create();
                builder.show();

                // Tells the preference framework not to store newValue.
                return false;
            }
        });

        // Versions
        this.findPreference("app_version").setSummary("5.13 (6020)");

        // Each library reports its own version through a static getter, which fills the summary.
        Preference trackingVersion = this.findPreference("tracking_version");
        trackingVersion.setSummary(VersionInfo.getLibraryVersion());

        Preference notificationsVersion = this.findPreference("notifications_version");
        notificationsVersion.setSummary(GcmManager.getLibraryVersion());

        Preference geoVersion = this.findPreference("gcf_version");
        geoVersion.setSummary(GCFManager.getLibraryVersion());
    }
}
