/*
 * Chooses one content fragment from the launching intent and swaps it in through
 * replaceContentFragment. An industry or company given only by id is first fetched with the API
 * client, and mCall holds that request until its response arrives. mCall also drives saved state:
 * onSaveInstanceState records whether the fetch was still open, so a recreated activity runs it
 * again, and onDestroy cancels it. The public switchTo methods let fragments replace the content
 * later with a query or company screen.
 */
package de.priritro.android.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.api.Client;
import de.priritro.android.api.ClientCall;
import de.priritro.android.api.DefaultErrorListener;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.Industry;
import de.priritro.android.entity.ModelPathMapper;
import de.priritro.android.fragment.CompanyFragment;
import de.priritro.android.fragment.IndustryFragment;
import de.priritro.android.fragment.MainFragment;
import de.priritro.android.fragment.NoLocationFragment;
import de.priritro.android.fragment.QueryFragment;
import de.priritro.android.fragment.SearchProgressFragment;

import java.util.List;

/**
 * The start screen, and the screen of a query, an industry or a company. Which one it shows comes
 * from the intent's extras; the fragments switch between query and company screens through the
 * switchTo methods.
 */
public final class MainActivity extends NavigationDrawerActivity {

    public static final String ARG_QUERY = "query";
    public static final String ARG_QUERY_BYPASS_KEYWORDS = "query_bypass_keywords";
    public static final String ARG_COMPANY = "company";
    public static final String ARG_COMPANY_ID = "company_id";
    public static final String ARG_INDUSTRY = "industry";
    public static final String ARG_INDUSTRY_ID = "industry_id";

    /**
     * Key of the flag that tells onCreate a fetch by id was still open when state was saved.
     */
    private static final String STATE_CALL_PENDING = "call_pending";

    /**
     * Set when a fetch by id starts and cleared first thing in its response handler; null when
     * nothing is being fetched.
     */
    @Nullable
    private ClientCall mCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved state carries the content already shown, unless it was still being loaded.
        if (savedInstanceState == null || savedInstanceState.getBoolean(STATE_CALL_PENDING)) {
            showContent(getIntent());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A true flag makes onCreate run showContent again after recreation, restarting the fetch.
        outState.putBoolean(STATE_CALL_PENDING, mCall != null);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a late response from replacing the content after the activity is gone.
        if (mCall != null) {
            mCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(((SearchManager) getSystemService(SEARCH_SERVICE)).getSearchableInfo(getComponentName()));
        inflater.inflate(R.menu.scan, menu);
        inflater.inflate(R.menu.global, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Checks the intent in a fixed order and shows the first match: query, industry object,
     * company object, industry id, company id. With none of them, the location history decides
     * between the no-location screen and the main screen. For example, an intent carrying both a
     * company object and an industry id shows the company and starts no fetch.
     */
    private void showContent(Intent intent) {
        // A search from the toolbar comes as the system's search intent.
        final String query = Intent.ACTION_SEARCH.equals(intent.getAction())
                ? intent.getStringExtra(SearchManager.QUERY) : intent.getStringExtra(ARG_QUERY);
        final Industry industry = intent.getParcelableExtra(ARG_INDUSTRY);
        final Company company = intent.getParcelableExtra(ARG_COMPANY);

        if (query != null) {
            // A query runs as given, or first looks for companies that its keyword names.
            if (intent.getBooleanExtra(ARG_QUERY_BYPASS_KEYWORDS, false)) {
                // Shows the query results at once, without the keyword lookup that
                // SearchProgressFragment does.
                switchToQueryFragment(query);
            } else {
                replaceContentFragment(SearchProgressFragment.getInstance(query));
            }
        } else if (industry != null) {
            replaceContentFragment(IndustryFragment.getInstance(industry));
        } else if (company != null) {
            switchToCompanyFragment(company);
        } else if (intent.hasExtra(ARG_INDUSTRY_ID)) {
            // The 0 default applies only if the extra is not stored as a long. Until the response
            // arrives this activity sets no content fragment.
            mCall = new Client<>(Industry.class, new ModelPathMapper()).get(intent.getLongExtra(ARG_INDUSTRY_ID, 0),
                    new Client.Listener<Industry>() {
                        @Override
                        public void onResponse(Industry response) {
                            // Cleared before the swap, so a state save from here on reports no
                            // pending fetch and a recreation keeps the restored fragment instead
                            // of fetching again.
                            mCall = null;
                            replaceContentFragment(IndustryFragment.getInstance(response));
                        }
                    }, new DefaultErrorListener(getClass()));
        } else if (intent.hasExtra(ARG_COMPANY_ID)) {
            mCall = new Client<>(Company.class, new ModelPathMapper()).get(intent.getLongExtra(ARG_COMPANY_ID, 0),
                    new Client.Listener<Company>() {
                        @Override
                        public void onResponse(Company response) {
                            mCall = null;
                            switchToCompanyFragment(response);
                        }
                    }, new DefaultErrorListener(getClass()));
        } else if (Marktjagd.getContext().getLocationHistory().getLast() == null) {
            // No last location in the history yet, so NoLocationFragment takes the place of the
            // main screen.
            replaceContentFragment(NoLocationFragment.getInstance());
        } else {
            replaceContentFragment(MainFragment.getInstance());
        }
    }

    /**
     * Public so content fragments can move the screen on. Each switchTo method replaces the
     * current content fragment, and the two With variants hand their extra data to the new
     * fragment's factory.
     */
    public void switchToQueryFragment(String query) {
        replaceContentFragment(QueryFragment.getInstance(query));
    }

    public void switchToQueryFragmentWithCompanies(String query, List<Company> companies) {
        replaceContentFragment(QueryFragment.getInstance(query, companies));
    }

    public void switchToCompanyFragment(Company company) {
        replaceContentFragment(CompanyFragment.getInstance(company));
    }

    public void switchToCompanyFragmentWithQuery(String query, Company company) {
        replaceContentFragment(CompanyFragment.getInstance(company, query));
    }
}
