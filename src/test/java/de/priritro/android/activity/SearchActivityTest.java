package de.priritro.android.activity;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import de.priritro.android.R;
import de.priritro.android.host.AppTest;
import de.priritro.android.webview.ResultViewActivity;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTest {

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
        assertEquals(StandInServer.URL + "/produkt-suche#!suche/Milch%20Kaffee",
                result.getStringExtra(ActionBarActivity.SEARCH_URL_KEY));
        assertTrue(search.isFinishing());
    }

    @Test
    public void anEmptyTermOnlyAsksForOne() {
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
}
