/*
 * Checks the navigation drawer and the overflow menu of the start screen, opened at a known
 * Dresden address: drawer rows filter by industry and open a company, and the terms item opens the
 * legal text.
 */
package de.priritro.android.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.priritro.android.R;
import de.priritro.android.entity.Company;
import de.priritro.android.host.AppTest;
import de.priritro.android.host.Device;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.location.LocationHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NavigationDrawerActivityTest extends AppTest {

    private static MainActivity startScreenAtDresden() {
        LocationHistory.getInstance(RuntimeEnvironment.getApplication()).add(new FormattedAddress(
                Device.DRESDEN_LATITUDE, Device.DRESDEN_LONGITUDE, "Prager Straße", null, "Dresden", null, "01069"));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the first direct child of the list whose texts contain the text; with no match it
     * fails the test with every text of the list, which shows what the drawer held instead.
     */
    private static View rowShowing(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row shows " + text + " in " + texts(list));
    }

    @Test
    public void theDrawerFiltersByTheIndustriesAndCompaniesNearby() throws Exception {
        MainActivity main = startScreenAtDresden();
        final ViewGroup industries = (ViewGroup) main.findViewById(R.id.industries_list);
        await("the industries", () -> texts(industries).contains("Baumarkt"));

        // The industry's indicator is tapped first; the company row is looked up only afterwards,
        // among the rows shown then.
        rowShowing(industries, "Baumarkt").findViewById(R.id.industry_indicator).performClick();
        rowShowing(industries, "Heimwerker Profi").performClick();

        Intent company = awaitStartedActivity();
        assertEquals(MainActivity.class.getName(), company.getComponent().getClassName());
        // The started intent carries the chosen company as a parcelable under the company key.
        assertEquals("Heimwerker Profi", company.<Company>getParcelableExtra("company").getTitle());
    }

    @Test
    public void theOverflowMenuOpensTheLegalTexts() throws Exception {
        MainActivity main = startScreenAtDresden();
        // The item of the toolbar's overflow menu, as the user taps it.
        tapMenuItem(main, R.id.action_terms);

        Intent terms = awaitStartedActivity();
        TermsActivity screen = Robolectric.buildActivity(TermsActivity.class, terms).setup().get();
        String text = ((TextView) screen.findViewById(R.id.text_terms)).getText().toString();
        // Passing the text as the message shows the whole legal text if it starts otherwise.
        assertTrue(text, text.startsWith("Nutzungsbedingungen"));
    }
}
