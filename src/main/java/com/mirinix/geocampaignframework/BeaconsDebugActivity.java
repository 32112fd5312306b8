/*
 * A debug settings screen that shows the definitions URL, beacon availability, whether Play
 * services are present, and the number of geo actions and conditions, with a list of the
 * conditions. It also has controls to delete or refetch definitions, open beacon ranging and
 * toggle the beacon time cap. onCreate loads the preference layout, fills in the values and wires
 * the listeners. A Handler runnable then calls updateDisplayedValues about once a second on the
 * main thread, until onDestroy removes it. All data comes from the GCFManager instance fetched in
 * the constructor.
 */
package com.mirinix.geocampaignframework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import java.util.List;

public class BeaconsDebugActivity extends PreferenceActivity
{
    /**
     * Fetched once per activity and used by every setup method and listener below.
     */
    private GCFManager mGcfManager;
    private Context context;
    /**
     * Delay in milliseconds between refreshes, so 1000 gives one page refresh per second.
     */
    private int REFRESH_INTERVAL = 1000;
    /**
     * onDestroy must remove callbacks from this same Handler instance, or the refresh loop is not
     * stopped.
     */
    private final Handler refreshPageHandler = new Handler();

    public BeaconsDebugActivity() {
        mGcfManager = GCFManager.getInstanceForApplication(BeaconsDebugActivity.this);
    }

    /**
     * Each run reschedules itself, so a single post keeps the refresh going indefinitely until the
     * callbacks are removed.
     */
    private Runnable refreshPageRunnable = new Runnable() {
        @Override
        public void run() {
            updateDisplayedValues();

            // The Handler binds to the main thread, because the activity is created there.
            refreshPageHandler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;

        // Must run before any findPreference call, because every setup method looks up its key in
        // the hierarchy loaded here and would fail on a missing preference.
        addPreferencesFromResource(R.layout.beacons_debug_menu);

        // The URL is set only once here and is not part of the periodic refresh.
        setupDownloadUrl();
        // Fills in the values right away, so the page does not wait one interval for its first
        // data.
        updateDisplayedValues();

        setupDeleteButton();
        setupRefetchLink();
        setupBeaconRangingLink();
        setupTimeCapCheckbox();

        // Starts the loop, with the first automatic refresh one interval after creation.
        refreshPageHandler.postDelayed(refreshPageRunnable, REFRESH_INTERVAL);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the self-rescheduling runnable, so it does not keep updating this activity after
        // it is destroyed.
        refreshPageHandler.removeCallbacks(refreshPageRunnable);
        super.onDestroy();
    }

    // This method does not use any cached data, and instead fetches everything every time
    // If it has performance impacts, it may be a good idea to move it to a dedicate condition-change event handler
    private void updateDisplayedValues() {
        setupBlueToothStatus();
        setupGooglePlayServicesStatus();
        setupGeoActions();
        // Rebuilds the whole conditions sub-screen on every tick, not only the count.
        setupGeoConditionsSubSettings();
    }

    private void setupTimeCapCheckbox() {
        CheckBoxPreference beaconTimeCapSwitch = (CheckBoxPreference)findPreference("action_timecap");
        // The checkbox starts from the stored setting, not from the preference's own saved state.
        boolean beaconTimeCapEnabled = this.mGcfManager.getSettingsProvider().getBeaconTimeCapEnabled();
        beaconTimeCapSwitch.setChecked(beaconTimeCapEnabled);
        beaconTimeCapSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference arg0, Object newValue) {
                // For a CheckBoxPreference the new value is a Boolean, and returning true lets the
                // checkbox take the new checked state.
                mGcfManager.getSettingsProvider().setBeaconTimeCapEnabled((Boolean) newValue);
                return true;
            }
        });
    }

    private void setupDeleteButton() {
        Preference deleteButton = findPreference("delete_definitions");
        deleteButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference arg0) {

                // Deletes all definitions, and the displayed counts pick up the change on the next
                // refresh tick.
                mGcfManager.getTargetManager().deleteAllDefinitions();
                return true;
            }
        });
    }

    private void setupRefetchLink() {
        Preference refetchLink = findPreference("refetch_definitions");
        refetchLink.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Returning true reports the click as handled.
                mGcfManager.checkForUpdates("debug_menu");
                return true;
            }
        });
    }

    void setupDownloadUrl() {
        Preference pref = findPreference("definitions_url");

        pref.setSummary(mGcfManager.getTargetManager().getDefinitionsUrl(null));
    }

    void setupBlueToothStatus() {
        Preference pref = findPreference("bluetooth_status");
        pref.setSummary(mGcfManager.getBeaconAvailabilityStatus());
    }

    void setupGooglePlayServicesStatus() {
        Preference pref = findPreference("gplay_services_enabled");
        // Turns the boolean from checkPlayServices into "Yes" or "No" for display.
        pref.setSummary(mGcfManager.checkPlayServices() ? "Yes" : "No");
    }

    void setupGeoActions() {
        Preference pref = findPreference("number_geoactions");
        // Concatenating with the empty string turns the int count into the summary text.
        pref.setSummary("" + mGcfManager.getTargetManager().allGeoActions().size());
    }

    // Considering this is an inner sub-settings menu, may be a good idea to edit the existing preferences menu instead of adding new ones
    void setupGeoConditionsSubSettings() {
        PreferenceScreen pref = (PreferenceScreen) findPreference("number_geoconditions");

        List<GeoCondition> conditions = mGcfManager.getTargetManager().allGeoConditions();

        pref.setSummary("" + conditions.size());
        // Clears the entries from the previous tick, because without this the list would grow by a
        // full copy every second.
        pref.removeAll();

        for (GeoCondition condition : conditions) {
            Preference condPreference = new Preference(this);
            String uuid = condition.getUuid();

            // A null or empty uuid marks a geo-fence, shown by its coordinates, for example
            // latitude 52.5, longitude 13.4 and distance 100 give "52.5, 13.4 - radius: 100 m".
            // Any other value is treated as a beacon and shows the uuid.
            if(uuid == null || uuid.length() <= 0) {
                condPreference.setTitle("Geo-fence: " + condition.getId_extern());
                condPreference.setSummary(
                        "" + condition.getLatitude() + ", " + condition.getLongitude() +
                                " - radius: " + condition.getDistance() + " m");
            }
            else {
                condPreference.setTitle("Beacon: " + condition.getId_extern());
                condPreference.setSummary(uuid);
            }

            pref.addPreference(condPreference);
        }
    }

    void setupBeaconRangingLink() {
        Preference pref = findPreference("start_ranging_link");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference arg0) {

                // Starts BeaconService before opening the ranging screen, which registers itself
                // with that service in its onCreate.
                startService(new Intent(BeaconsDebugActivity.this, BeaconService.class));

                Intent intent = new Intent();
                intent.setClassName(BeaconsDebugActivity.this, BeaconsDebugRangingActivity.class.getName());
                startActivity(intent);

                return true;
            }
        });

    }
    
}
