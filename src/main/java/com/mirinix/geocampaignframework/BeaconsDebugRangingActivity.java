/*
 * A debug screen that lists the beacons reported by ranging. In onCreate it registers with
 * BeaconService as the ranger. onResume and onPause send a local "toggle-ranging" broadcast with
 * enable set to true or false, so ranging runs only while the screen is visible. Each ranging
 * callback ages a map of recently seen beacons and then rebuilds the list on the UI thread. Each
 * entry shows the matching condition id, the distance, major, minor and RSSI.
 */
package com.mirinix.geocampaignframework;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class BeaconsDebugRangingActivity extends PreferenceActivity implements RangeNotifier {
	/**
	 * Despite the name, this is the number of ranging callbacks a beacon may be missing before it
	 * is dropped from the list.
	 */
	private static final int KEEP_BEACONS_SECONDS = 5;
	private GCFManager mGcfManager;
	private PreferenceScreen pref;
	/**
	 * Maps each beacon to the number of callbacks since it was last seen. The linked order keeps
	 * the displayed list stable.
	 */
	private LinkedHashMap<Beacon, Integer> mRecentlySeenBeacons;

	public BeaconsDebugRangingActivity() {
		mGcfManager = GCFManager.getInstanceForApplication(this);
		mRecentlySeenBeacons = new LinkedHashMap<Beacon, Integer>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.layout.beacons_debug_ranging_menu);
		pref = (PreferenceScreen) findPreference("ranging_beacons_list");

		// Makes BeaconService deliver its ranging results to didRangeBeaconsInRegion.
		BeaconService.registerRanger(this);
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
	protected void onPause() {
		// Sent with enable false so ranging stops while the screen is not in the foreground.
		// onResume sends the matching true.
		Intent intent = new Intent("toggle-ranging");
		intent.putExtra("enable", false);

		LocalBroadcastManager.getInstance(mGcfManager.getContext()).sendBroadcast(intent);

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = new Intent("toggle-ranging");
		intent.putExtra("enable", true);

		LocalBroadcastManager.getInstance(mGcfManager.getContext()).sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void didRangeBeaconsInRegion(Collection<Beacon> iBeacons, Region iRegion) {

		if(mGcfManager.getSettingsProvider().displayInfoLog())
			Log.d("beaconsDebug", "I have seen these beacons over here: " + iBeacons.size());

		// Update recently seen beacons collection. Not the best method but should be sufficient
		for(Iterator<Beacon> iter = mRecentlySeenBeacons.keySet().iterator(); iter.hasNext();) {

			// Uses an explicit iterator so stale entries can be removed with iter.remove. A put on
			// an existing key does not change the map's structure, so it is allowed during
			// iteration.
			Beacon recentBeacon = iter.next();
			if(iBeacons.contains(recentBeacon)) {
				mRecentlySeenBeacons.put(recentBeacon, 0);
				continue;
			}

			// Example: a beacon stays listed as it counts from 1 up to 5 missed rounds. On the
			// sixth missed round 6 > 5, so it is removed.
			int lastSeenRoundsAgo = mRecentlySeenBeacons.get(recentBeacon) + 1;
			if(lastSeenRoundsAgo > KEEP_BEACONS_SECONDS) {
				iter.remove();
				continue;
			}

			mRecentlySeenBeacons.put(recentBeacon, lastSeenRoundsAgo);
		}
		// New beacons are added after the aging loop, starting at 0. Adding them inside the loop
		// would change the map during iteration.
		for(Beacon beacon : iBeacons) {
			if(!mRecentlySeenBeacons.containsKey(beacon))
				mRecentlySeenBeacons.put(beacon, 0);
		}

		// A copy of the keys, so the list reflects the map as it stands at the end of this
		// callback.
		final Set<Beacon> beaconsToDisplay = new LinkedHashSet<Beacon>(mRecentlySeenBeacons.keySet());

		// The preference list is changed on the UI thread through runOnUiThread, using the key
		// snapshot taken above.
		runOnUiThread(new Runnable() {

			public void run() {
				pref.removeAll();

			    for(Beacon beacon : beaconsToDisplay) {

				    Preference beaconEntryPreference = new Preference(BeaconsDebugRangingActivity.this);
				    String uuid = beacon.getId1().toString();
				    int major = beacon.getId2().toInt();
				    int minor = beacon.getId3().toInt();
				    // A TargetManager is created for every beacon on every callback to look up the
				    // condition matching its uuid, major and minor.
				    TargetManager targetManager = new TargetManager(BeaconsDebugRangingActivity.this, mGcfManager);
				    GeoCondition geoCondition = targetManager.findConditionByUuidAndMajorAndMinor(uuid, major, minor);

				    String condition = "unknown";

				    if(geoCondition != null)
						condition = geoCondition.getId_extern();

				    beaconEntryPreference.setTitle(uuid);
				    // Rounds half-up to two decimals, for example 1.236 becomes 1.24.
				    double distance = new BigDecimal(beacon.getDistance()).setScale(2, RoundingMode.HALF_UP).doubleValue();
				    beaconEntryPreference.setSummary(
					            "id:" + condition + ", " + distance + "m" +
					            ", major:" + major + ", minor:" + minor +
					            ", rssi:" + beacon.getRssi());

				    pref.addPreference(beaconEntryPreference);
			    }
			}

		});

	}
}
