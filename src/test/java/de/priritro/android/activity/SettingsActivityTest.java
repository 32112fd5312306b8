/*
 * Turns off the favourite-store messages preference by clicking its row in the settings list, and
 * checks that the server then holds false for this user's id.
 */
package de.priritro.android.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.priritro.android.R;
import de.priritro.android.fragment.SettingsFragment;
import de.priritro.android.host.AppTest;
import de.priritro.android.misc.AppSettings;

import static org.junit.Assert.assertEquals;

public class SettingsActivityTest extends AppTest {

    @Test
    public void turningOffTheFavouriteStoresMessagesTellsTheServer() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView list = ((SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.content)).getListView();
        String title = settings.getString(R.string.pref_favorite_stores_messaging);
        // Only rows that the RecyclerView has laid out are its children, so the preference must be
        // among them to be clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(title)) {
                row.performClick();
            }
        }

        final String uuid = AppSettings.getInstance().getUserUuid();
        // The wait ends at the first value that the server has recorded for this id.
        await("the server's answer", () -> sServer.storeNotifications(uuid) != null);
        assertEquals(false, sServer.storeNotifications(uuid));
    }
}
