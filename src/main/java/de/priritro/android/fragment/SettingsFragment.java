/*
 * Builds the settings screen by loading the preference hierarchy from the preferences XML resource
 * when the preference fragment is created.
 */
package de.priritro.android.fragment;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import de.priritro.android.R;

public final class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState,
                                    final String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
    }
}
