/*
 * Checks the toolbar search of the start screen: a submitted term starts a search intent, the
 * result screen shows a query or a company view depending on the term, the term is kept as a
 * recent suggestion, and a refused API request reaches its error callback. search chains the
 * screens, so each search starts from the screen that the previous one returned.
 */
package de.priritro.android.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import de.priritro.android.R;
import de.priritro.android.api.Client;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.ModelPathMapper;
import de.priritro.android.fragment.CompanyFragment;
import de.priritro.android.fragment.QueryFragment;
import de.priritro.android.host.AppTest;
import de.priritro.android.host.Device;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.location.LocationHistory;
import de.priritro.android.misc.SearchSuggestionsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    private static SearchView searchView(MainActivity screen) {
        return (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
    }

    /**
     * Submits the term in the screen's toolbar search and opens the screen that it starts, once
     * that shows the text.
     */
    private static MainActivity search(MainActivity screen, String term, final String shown) throws Exception {
        // Passing true submits the query at once, which starts the search screen.
        searchView(screen).setQuery(term, true);
        Intent search = awaitStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        final MainActivity result = Robolectric.buildActivity(MainActivity.class, search).setup().get();
        // The text itself is the wait's description, so a timeout names what never appeared.
        await(shown, () -> texts(result.findViewById(R.id.content)).contains(shown));
        return result;
    }

    @Test
    public void aToolbarSearchGoesThroughTheKeywordsAndIsOfferedAgainLater() throws Exception {
        LocationHistory.getInstance(RuntimeEnvironment.getApplication()).add(new FormattedAddress(
                Device.DRESDEN_LATITUDE, Device.DRESDEN_LONGITUDE, "Prager Straße", null, "Dresden", null, "01069"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        MainActivity query = search(main, "Duschgel", "Duschgel 250 ml");
        assertTrue(query.getSupportFragmentManager().findFragmentById(R.id.content) instanceof QueryFragment);

        // Once the query screen has kept the term, typing its start offers it.
        final Uri recent = Uri.parse("content://" + SearchSuggestionsProvider.AUTHORITY + "/suggestions");
        // Polls the suggestions provider until a term is stored; each poll closes its cursor
        // through the try block.
        await("the term kept", () -> {
            try (Cursor kept = RuntimeEnvironment.getApplication().getContentResolver().query(recent, null, null, null, null)) {
                return kept.getCount() > 0;
            }
        });
        final SearchView searchView = searchView(query);
        // Passing false types the prefix without submitting it, so the widget asks the provider
        // for suggestions.
        searchView.setQuery("Dusch", false);
        await("the suggestion", () -> searchView.getSuggestionsAdapter().getCount() > 0);
        Cursor suggestions = searchView.getSuggestionsAdapter().getCursor();
        suggestions.moveToFirst();
        // The suggestion's query column holds the full term that was kept, not the typed prefix.
        assertEquals("Duschgel", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));

        MainActivity company = search(query, "Bohrmaschine", "Heimwerker Profi Dresden");
        // The same result screen shows a different fragment for this term: a company view.
        assertTrue(company.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CompanyFragment);
    }

    @Test
    public void aRequestThatTheServerRefusesReachesItsErrorListener() throws Exception {
        // An AtomicBoolean lets the callback, which may run on another thread, hand its result to
        // the waiting test.
        final AtomicBoolean refused = new AtomicBoolean();
        // The success callback does nothing and only the error callback sets the flag, so the wait
        // ends only on a refusal.
        new Client<>(Company.class, new ModelPathMapper()).get(999L, company -> { }, error -> refused.set(true));
        await("the error", refused::get);
    }
}
