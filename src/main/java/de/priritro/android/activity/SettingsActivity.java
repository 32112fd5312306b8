/*
 * Shows SettingsFragment in the drawer screen's content area under the settings title. The toolbar
 * offers only the global menu, without search or scan.
 */
package de.priritro.android.activity;

import android.os.Bundle;
import android.view.Menu;

import de.priritro.android.R;
import de.priritro.android.fragment.SettingsFragment;

/**
 * The app's settings: messaging, contact and rating.
 */
public final class SettingsActivity extends NavigationDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.action_settings), null);

        // On recreation the FragmentManager restores the fragment.
        if (savedInstanceState == null) {
            replaceContentFragment(new SettingsFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the global menu; this screen adds no search or scan actions.
        getMenuInflater().inflate(R.menu.global, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
