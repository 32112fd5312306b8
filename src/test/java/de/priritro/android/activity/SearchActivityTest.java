/*
 * Drives the search screen through its text field and button and checks where each kind of term
 * leads. An ordinary term opens the result screen with a URL built from it, a blank term only
 * brings up a dialog, and a special code opens the debug screen. The suggestions helper runs the
 * field's adapter filter directly and waits for its callback, so the suggestion test does not
 * depend on typing events.
 */
package de.priritro.android.activity;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import de.priritro.android.R;
import de.priritro.android.host.AppTest;
import de.priritro.android.webview.ResultViewActivity;
import standin.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTest {

    /**
     * The screen goes through its whole start-up with setup() before anything is typed, so its
     * views exist. It is returned so that a test can check whether it finished or what dialog it
     * showed.
     */
    private static SearchActivity search(String term) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.searchstring)).setText(term);
        search.findViewById(R.id.searchbutton).performClick();
        return search;
    }

    @Test
    public void aSearchOpensTheResultScreenWithTheTerm() throws Exception {
        SearchActivity search = search("Milch Kaffee");

        Intent result = awaitStartedActivity();
        assertEquals(ResultViewActivity.class.getName(), result.getComponent().getClassName());
        // The space between the two words arrives percent-encoded as %20 in the part after the
        // hash.
        assertEquals(StandInServer.URL + "/produkt-suche#!suche/Milch%20Kaffee",
                result.getStringExtra(ActionBarActivity.SEARCH_URL_KEY));
        assertTrue(search.isFinishing());
    }

    @Test
    public void anEmptyTermOnlyAsksForOne() {
        // A term of only a space and a newline counts as empty, so besides the dialog no activity
        // is recorded as started.
        SearchActivity search = search(" \n");

        assertEquals(search.getString(R.string.search_msg_please_enter_search_term),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void theDebugCodeOpensTheDebugScreen() throws Exception {
        search("###debug");

        assertEquals(DebugActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
    }

    /** The suggestions that the search field lists for the typed term, once they are in. */
    private static List<String> suggestions(SearchActivity search, String term) throws Exception {
        final AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.searchstring);
        // A one-element array lets the filter callback write the count from a lambda; -1 marks
        // that the callback has not run yet, since 0 is a valid result.
        final int[] count = {-1};
        ((Filterable) field.getAdapter()).getFilter().filter(term, found -> count[0] = found);
        // await idles the main looper between checks, and an Android Filter publishes its results
        // on the main thread.
        await("the suggestions", () -> count[0] >= 0);
        List<String> suggestions = new ArrayList<>();
        for (int i = 0; i < count[0]; i++) {
            suggestions.add((String) field.getAdapter().getItem(i));
        }
        return suggestions;
    }

    @Test
    public void longerTermsGetTheServersSuggestions() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();

        assertEquals(Arrays.asList("Kaffee"), suggestions(search, "Kaff"));
        assertEquals(Arrays.asList(), suggestions(search, "Xylophon"));
    }
}
