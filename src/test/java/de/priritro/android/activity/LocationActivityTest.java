/*
 * Checks that picking a city from the location search's suggestions stores it as the last location
 * and starts the start screen with the new-location flag, and that this screen then loads the
 * city's stores.
 */
package de.priritro.android.activity;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.host.AppTest;
import de.priritro.android.host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LocationActivityTest extends AppTest {

    @Test
    public void anAddressPickedByNameBecomesTheLocationOfTheStartScreen() throws Exception {
        Device.knowPlaces();
        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class).setup().get();
        final AutoCompleteTextView search = (AutoCompleteTextView) screen.findViewById(R.id.location_search);
        search.setText("Leipzig");
        await("the suggestion", () -> search.getAdapter().getCount() > 0);
        // The user taps the first suggestion of the drop-down.
        search.showDropDown();
        // The drop-down is held in the private mPopup field of AutoCompleteTextView; reading it by
        // reflection reaches the list the user taps, and the lookup fails with
        // NoSuchFieldException if the platform names the field otherwise.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView suggestions = ((ListPopupWindow) popup.get(search)).getListView();
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);

        // The pick is stored before the next screen is awaited, so it can be checked at once.
        assertEquals("Leipzig", Marktjagd.getContext().getLocationHistory().getLast().getCity());
        Intent next = awaitStartedActivity();
        assertTrue(next.getBooleanExtra(NavigationDrawerActivity.INTENT_EXTRA_NEW_LOCATION, false));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        await("the stores of Leipzig", () -> texts(main.findViewById(R.id.content)).contains("Frischmarkt Leipzig"));
    }
}
