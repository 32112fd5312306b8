/*
 * Runs the text search screen: it puts a search field with autocomplete into the drawer activity's
 * content area and, on submit, either handles a hidden command or opens a results web view.
 * Suggestions come from AutoCompleteAdapter's filter. Inputs of one to three characters are
 * matched against a built-in list picked by device language, and longer inputs fetch a JSON
 * spellcheck response from a suggestion service on the filter's worker thread. The search button,
 * picking a suggestion and the Done key all end in triggerSearch, which reads the field, rejects
 * blank input, checks for commands, then builds the result URL from AppSettings.
 */
package de.priritro.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import de.priritro.android.R;
import de.priritro.android.misc.AppSettings;
import de.priritro.android.misc.RemoteSettings;
import de.priritro.android.misc.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class SearchActivity extends NavigationDrawerActivity {
    /**
     * Used for English and as the fallback for every language getMostSearched does not match;
     * entries are shown to the user exactly as written here, case included.
     */
    private static final String[] MOST_SEARCHED_STRINGS_EN = {"Coke", "coca cola", "pepsi", "milk", "xbox", "Book", "Bread", "durex", "Beans", "Ps3", "Samsung Wave", "ipad", "Cola", "Xbox 360", "DIET COKE", "pringles", "Qr", "nutella", "tv", "iPhone", "baked beans", "ipod", "condom", "Tesco", "Black ops", "chocolate", "apple", "Red Bull", "wine", "iPad 2", "porn", "Call of duty", "walkers crisps", "water", "beer", "Nutella 750g", "bic", "coffee", "Fifa 11", "Samsung", "iPhone 4", "PlayStation 3", "Nokia n8", "Lucozade", "heinz baked beans", "dvd", "condoms", "call of duty black ops", "cheese", "Crisps", "vodka", "Ipod touch", "mars bar", "food", "sugar", "Sangria", "SEX", "heinz beans", "carling", "snickers", "Price", "mars", "eggs", "Fanta", "fosters", "nestle", "nokia", "banana", "Kleenex", "mayfair", "stella", "Walkers", "haribo", "Car", "Samsung galaxy s", "Xbox 360 games", "lynx", "Twix", "the sun", "medal of honour", "The a-team", "laptop", "Stella Artois", "kit kat", "Jack daniels", "Sony", "halo reach", "Pepsi max", "World war storm8", "irn bru", "kinect", "Les bons enfant", "heinz", "wii", "Dr pepper", "vans", "weetabix", "kindle"};
    private static final String[] MOST_SEARCHED_STRINGS_FR = {"coca cola", "Coca", "nutella", "lait", "Ps3", "Kinder", "samsung wave", "marlboro", "nutela", "evian", "Chocolat", "Durex", "Cocacola", "pain", "coca-cola", "Cafe", "beurre", "sucre", "Xbox", "Oasis", "Cristaline", "Eau", "chips", "playstation 3", "danone", "Wii", "Samsung", "fanta", "Kinder Bueno", "camel", "100 s jps", "Mars", "iphone", "Livre", "pates", "Banane", "Volvic", "test", "cigarette", "jambon", "nivea", "lu", "ricard", "Jps 100 s", "NEWS", "pampers", "bn", "red bull", "sel", "danette", "Malboro", "Milka", "pepito", "Preservatif", "Vittel", "Orangina", "Riz", "cola", "ipod", "Pate", "pepsi", "ice tea", "Haribo", "good", "Granola", "fromage", "Snickers", "CD", "Sony", "Winston", "Prince", "twix", "Playstation", "chocapic", "hansaplast MICRO COUPURE", "Perrier", "Vin", "ordinateur", "coca cola light", "hansaplast", "Biere", "Contrex", "Heineken", "peter", "hansaplast bandage", "nesquik", "Télévision", "pomme", "Frite", "Ketchup", "sexe", "Tabac", "nuttela", "badoit", "Lucky strike", "ariel", "panzani", "HTC", "Xbox 360"};
    /**
     * Matched by lowercased prefix using German lowercase rules, so mixed-case entries such as
     * "Bier" still match an input like "bi".
     */
    private static final String[] MOST_SEARCHED_STRINGS_DE = {"nutella", "cola", "coca cola", "milch", "butter", "milka", "Bier", "5449000017888", "Kondome", "red Bull", "Chips", "balisto", "haribo", "samsung galaxy s2", "kondom", "wasser", "brot", "PS3", "eier", "Almased", "schokolade", "fanta", "iphone", "samsung", "apfel", "Wein", "kaffee", "jack daniels", "Mars", "wii", "Pizza", "ipad", "volvic", "milchschnitte", "zucker", "Snickers", "banane", "Pampers", "bananen", "nudeln", "rama", "playstation 3", "marlboro", "l\ufffdtta", "käse", "pringles", "pepsi", "Joghurt", "Billy Boy", "iPhone 4s", "playboy", "handy", "iPad 2", "cola light", "maggi", "pall mall", "qr code", "durex", "krombacher", "FIFA 12", "honig", "sprite", "vittel", "ovomaltine", "Captain morgan", "salami", "hohes C", "Xbox", "actimel", "Pringels", "ei", "Activia", "veltins", "fernseher", "vodka", "nivea", "apfelsaft", "pommes", "Br\u00f6tchen", "Monster", "Becks", "Tomaten", "haferflocken", "samsung galaxy ace", "Stevia", "Müsli", "Sekt", "jim beam", "Asti", "tassimo", "samsung galaxy", "Reis", "zigaretten", "senf", "nintendo 3ds", "duplo", "lenor", "mineralwasser", "cola zero", "htc", "Auto", "galaxy s2", "apfelschorle", "Coca", "oreo", "Bitburger", "ipod", "coca cola zero", "eis", "Tabak", "twix", "club mate", "xbox 360", "eistee", "dolce gusto", "mehl", "Kinderschokolade", "persil", "senseo", "toast", "gerolsteiner", "Kartoffeln", "Ketchup", "gouda", "hanuta", "Samsung Galaxy s plus", "rockstar", "adidas", "mw3", "IPHONE 4", "playstation", "ritter sport", "gurke", "Lucky Strike", "froop", "Wodka", "salzstangen", "CHIpsfrisch", "samsung galaxy s 2", "Samsung galaxy Note", "Fisch", "Samsung Galaxy y", "milka schokolade", "vita Cola", "\u00c4pfel", "becel", "Orangensaft", "Balea", "buch", "paprika", "quark", "psp", "Margarine", "toffifee", "Tempo", "HTC wildfire s", "warsteiner", "milchreis", "ariel", "Ananas", "schinken", "redbull", "Samsung Galaxy w", "lego", "yokebe", "zwieback", "hackfleisch", "battlefield 3", "deo", "Erdn\ufffdsse", "merci", "philadelphia", "Sony", "laptop", "radeberger", "Monster energy", "tee", "Saft", "ice watch", "bebe", "L&M", "lachs", "bravo", "alnatura", "Nintendo", "coca cola light", "wurst", "hipp", "bacardi", "galaxy note", "havana club", "corny", "labello", "desperados", "spaghetti", "htc desire hd", "marmelade", "hasser\u00f6der", "tv", "rotwein", "knorr", "applanet", "essence", "m\u00fcllermilch", "american spirit", "toilettenpapier", "chio Chips", "Computer", "Schuhe", "cornflakes", "kinderriegel", "mixery", "Beyblade", "subway", "kellogs", "ravioli", "sahne", "galaxy s plus", "schnitzel", "salz", "funny frisch", "malibu", "Jever", "laetta", "HTC Sensation", "martini", "condom", "Oettinger", "barilla", "nestle", "ipad", "soundbar", "voltaren", "Benzin", "Samsung Galaxy s", "gta", "magerquark", "Fleisch", "kakao", "aperol", "havanna club", "camel", "Salat", "eucerin", "jacke", "Samsung S2", "pokemon", "Miracoli", "landliebe", "tofu", "Galaxy ace", "curryking", "Granini", "Call of duty", "ikea", "fruchtzwerge", "smirnoff", "apple", "nespresso", "Müller Milch", "whisky", "axe", "Hamburger", "west", "ob", "ipod touch", "pick up", "ballisto", "lg", "kaba", "mario", "Mon cheri", "Kartoffel", "thunfisch", "alverde", "aspirin", "Monster high", "Nintendo Wii", "essen", "Gummib\ufffdrchen", "knoppers", "dvd", "saskia", "bounty", "Kaufland", "ramazotti", "nokia", "HTC desire s", "Almdudler", "popcorn", "mascara", "syoss", "Kinder Riegel", "iglo", "Chio", "buttermilch", "i pod", "Absolut", "clementinen", "Hugo Boss", "kaugummi", "Orangen", "Zeitung", "mezzo mix", "14", "rotk\ufffdppchen sekt", "tic tac", "kiwi", "diesel", "samsung note", "tuc", "Freixenet", "quellbrunn", "TV Spielfilm", "melitta", "pils", "toasty", "LEGO STAR WARS", "monte", "davidoff", "modern warfare 3"};

    /**
     * Set once in onCreate and used by onResume and the adapter setup; triggerSearch looks the
     * same view up again by id instead.
     */
    private AutoCompleteTextView textField;

    private final View.OnClickListener searchButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            triggerSearch();
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard open while the screen is shown, which is why the Done handler
        // hides it explicitly before searching.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        ViewGroup content = (ViewGroup) findViewById(R.id.content);
        // Inflates into the container supplied by the drawer layout with attachToRoot true, so the
        // search views become its children and the findViewById calls below can find them.
        getLayoutInflater().inflate(R.layout.activity_search, content, true);

        findViewById(R.id.searchbutton).setOnClickListener(this.searchButtonListener);
        this.textField = (AutoCompleteTextView) findViewById(R.id.searchstring);
        // Filtering starts after the first character; together with the four-character rule in the
        // filter, inputs of one to three characters use only the local lists.
        this.textField.setThreshold(1);

        final AutoCompleteAdapter adapter = new AutoCompleteAdapter(this);

        // AutoCompleteTextView puts the chosen suggestion into the field before calling this
        // listener, so triggerSearch searches for the picked item.
        this.textField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
                triggerSearch();
            }
        });

        this.textField.setOnEditorActionListener(new DoneOnEditorActionListener());

        this.textField.setAdapter(adapter);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.action_search);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focusing the field on every resume lets typing go straight into it, also when returning
        // to this screen.
        this.textField.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // The scan menu is inflated before the global one, so its items come first when both share
        // the same ordering.
        inflater.inflate(R.menu.scan, menu);
        inflater.inflate(R.menu.global, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    private void triggerSearch() {
        Log.d("MAN", "SELECTED");

        // The regex matches a newline character, so pasted "milk\n" becomes "milk"; a text
        // containing only spaces passes this step but is rejected by the trim check below.
        final String searchString = ((AutoCompleteTextView) findViewById(R.id.searchstring)).getText().toString().replaceAll("\\\n", "");
        if (searchString == null || (searchString.trim().length() == 0)) {
            new AlertDialog.Builder(SearchActivity.this)
                    .setMessage(getString(R.string.search_msg_please_enter_search_term))
                    .setPositiveButton("Ok", null)
                    .show();

            return;
        }

        // Commands take priority: when one is recognised, no web search is made.
        if (!handleCheatCodes(searchString)) {

            final String source = "textsearch";
            final String code = searchString;
            // The relative URL comes from AppSettings using the term and the fixed source tag
            // "textsearch"; a null or empty result means this term cannot be searched and leads to
            // the error dialog.
            final String relativeUrl = AppSettings.getInstance().getRelativeSearchUrl(code, source);

            if (relativeUrl != null && relativeUrl.length() != 0) {

                // The absolute URL is the base URL plus the relative part; finishing afterwards
                // takes this screen off the back stack, so Back from the results does not return
                // here.
                startActivity(Utils.getResultWebViewIntent(this, AppSettings.getInstance().getBaseUrl() + relativeUrl, searchString));
                SearchActivity.this.finish();
            } else {
                // Shows a German message that this term cannot be searched; the button listener is
                // empty, so pressing it only closes the dialog.
                new AlertDialog.Builder(SearchActivity.this).setMessage("Suche nach diesem Begriff leider nicht m\u00f6glich. Bitte melde den Fehler auf www.priritro.de, dann k\u00f6nnen die priritro-Techniker ihn beheben.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                            }
                        }).show();
            }
        }
    }

    /**
     * Returns true when the input was a command and has been handled. Inputs starting with "###s:"
     * or "###t:" go to setNewServer, and only the exact, case-sensitive text "###debug" opens
     * DebugActivity.
     */
    private boolean handleCheatCodes(final String searchString) {
        boolean handled = true;

        if (searchString.startsWith("###s:") || searchString.startsWith("###t:")) {
            setNewServer(searchString);
        } else if (searchString.equals("###debug")) {
            startActivity(new Intent(this, DebugActivity.class));
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Turns the command into a server value: "###s: abc " becomes "abc", and "###t:abc" becomes
     * "t:abc". replace acts on every occurrence of the prefix text, not only the leading one. A
     * value of "?" only shows the "server_base" preference, falling back to the current base URL,
     * and leaves the screen open. Any other value is passed to AppSettings.setBaseUrl, shown,
     * followed by a RemoteSettings reload, and the activity then closes.
     */
    void setNewServer(final String newServer) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        String newServer_ = newServer;
        if (newServer.startsWith("###s:")) {
            newServer_ = newServer.replace("###s:", "").trim();
        } else if (newServer.startsWith("###t:")) {
            newServer_ = newServer.replace("###t:", "t:").trim();
        }

        if (newServer_.equals("?")) {
            Toast.makeText(this, "Server aktuell: " + p.getString("server_base", AppSettings.getInstance().getBaseUrl()), Toast.LENGTH_LONG).show();
        } else {
            AppSettings.getInstance().setBaseUrl(newServer_);
            Toast.makeText(this, "Server wurde gesetzt auf: " + p.getString("server_base", AppSettings.getInstance().getBaseUrl()), Toast.LENGTH_LONG).show();
            RemoteSettings.getInstance().reload();

            SearchActivity.this.finish();
        }
    }

    /**
     * Takes the language part of the locale string, so "de_DE" gives "de". Any language other than
     * de, en or fr, and any exception while reading the locale, falls back to the English list.
     */
    private String[] getMostSearched() {
        String country = null;
        try {
            country = getResources().getConfiguration().locale.toString().split("_")[0];

            if (country.equals("de")) {
                return MOST_SEARCHED_STRINGS_DE;
            } else if (country.equals("en")) {
                return MOST_SEARCHED_STRINGS_EN;
            } else if (country.equals("fr")) {
                return MOST_SEARCHED_STRINGS_FR;
            }
        } catch (Exception e) {
            Timber.e(e, "Cant parse locale");
        }

        return MOST_SEARCHED_STRINGS_EN;
    }

    /**
     * Keeps its own list in mData instead of using ArrayAdapter's storage, so getCount and getItem
     * are overridden to read mData. conn holds the most recent suggestion connection.
     */
    private class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
        List<String> mData;
        URLConnection conn;

        AutoCompleteAdapter(final Context context) {
            super(context, R.layout.text_view_search_suggestion_line);
            this.mData = new ArrayList<String>();
        }

        @Override
        public int getCount() {
            return this.mData.size();
        }

        @Override
        public String getItem(final int index) {
            return this.mData.get(index);
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(final CharSequence constraint) {
                    final FilterResults filterResults = new FilterResults();
                    // With a null constraint the results stay empty with count 0, and
                    // publishResults then only invalidates the data set.
                    if (constraint != null) {

                        String json;
                        final ArrayList<String> localData = new ArrayList<String>();

                        // Example: with English selected, "mi" keeps "milk", and "Bre" keeps
                        // "Bread". The candidate is lowercased with German rules and the input
                        // with the default locale.
                        if (constraint.length() < 4) {
                            for (int i = 0; i < getMostSearched().length; i++) {
                                if (getMostSearched()[i].toLowerCase(Locale.GERMAN).startsWith((constraint.toString().toLowerCase()))) {
                                    localData.add(getMostSearched()[i]);
                                }
                            }
                        } else {
                            URL url;
                            try {
                                // The request URL is the resource string followed by the UTF-8
                                // form-encoded input, so "red bull" is appended as "red+bull".
                                // performFiltering runs on the filter's worker thread, which keeps
                                // this network call off the UI thread.
                                url = new URL(getString(R.string.search_suggest_uri) + URLEncoder.encode(constraint.toString(), "UTF-8"));
                                conn = url.openConnection();
                                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                                String line;
                                json = "";
                                try {
                                    while ((line = rd.readLine()) != null) {
                                        json += line;
                                    }

                                    JSONObject answer = new JSONObject(json);
                                    JSONObject spellcheck = (JSONObject) answer.get("spellcheck");
                                    // Expects an object "spellcheck" whose "suggestions" array has
                                    // at index 1 an object holding a "suggestion" array. Any other
                                    // shape throws a JSONException, which is not an IOException
                                    // and so reaches the outer catch; whatever was added before
                                    // that point is still published.
                                    JSONArray sugg = spellcheck.getJSONArray("suggestions").getJSONObject(1).getJSONArray("suggestion"); // suggestion

                                    for (int i = 0; i < sugg.length(); i++) {
                                        localData.add(sugg.getString(i));
                                    }

                                } catch (IOException ioe) {
                                    Timber.d(ioe, "Error parsing search-suggestions response");
                                } finally {
                                    // The reader is closed whether parsing succeeds or an
                                    // IOException occurs; an exception from close itself is caught
                                    // and logged by the outer handler.
                                    rd.close();
                                }
                            } catch (Exception e) {
                                Timber.e(e, "Error fetching search-suggestions from server");
                            }

                        }

                        // Set for every non-null constraint, even when nothing matched or the
                        // request failed, in which case count is 0.
                        filterResults.values = localData;
                        filterResults.count = localData.size();
                    }
                    return filterResults;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(final CharSequence contraint, final FilterResults results) {
                    // Only a non-empty list replaces mData. An empty or null result keeps the
                    // previous mData and only invalidates the data set.
                    if (results != null && results.count > 0 && results.values instanceof List) {
                        // Builds a typed copy of the results; any element that is not a String
                        // throws instead of being skipped.
                        final List<String> newList = new ArrayList<String>(AutoCompleteAdapter.this.mData.size());
                        for (final Object value : (List) results.values) {
                            if (value instanceof String) {
                                newList.add((String) value);
                            } else {
                                throw new RuntimeException("Unexpected type");
                            }
                        }
                        // publishResults runs on the UI thread, so swapping mData and notifying
                        // here keeps getCount and getItem consistent with what the list shows.
                        AutoCompleteAdapter.this.mData = newList;
                        AutoCompleteAdapter.this.notifyDataSetChanged();
                    } else {
                        AutoCompleteAdapter.this.notifyDataSetInvalidated();
                    }
                }
            };
        }
    }

    /**
     * Only IME_ACTION_DONE is consumed. Any other action returns false, so the text view's default
     * handling goes on. The keyboard is hidden first because the window is set to keep it visible.
     */
    private class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                final InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                triggerSearch();
                handled = true;
            }
            return handled;
        }
    }
}
