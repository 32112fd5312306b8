/*
 * Shows search results for one query: a hint linking to matching companies, and grid previews of
 * offers and stores, each with a progress bar, an empty hint and a button to the full list.
 * onCreate reads the arguments set by getInstance and builds the two preview adapters and their
 * observers; onCreateView binds the views and fills them. The observers are registered only
 * between onResume and onPause, and they switch progress, hint and button visibility whenever an
 * adapter reports new data. The query is also saved for recent search suggestions and handed to
 * InterestsManager on a background thread.
 */
package de.priritro.android.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.activity.MainActivity;
import de.priritro.android.activity.OfferListActivity;
import de.priritro.android.activity.StoreListActivity;
import de.priritro.android.adapter.AdapterFactory;
import de.priritro.android.adapter.OfferAdapter;
import de.priritro.android.adapter.StoreAdapter;
import de.priritro.android.entity.Company;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.location.LocationHistory;
import de.priritro.android.misc.InterestsManager;
import de.priritro.android.misc.LayoutHelper;
import de.priritro.android.misc.Preconditions;
import de.priritro.android.tracking.GoogleAnalyticsTracker;
import de.priritro.android.tracking.TrackerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class QueryFragment extends Fragment {

    /**
     * Bundle keys shared by getInstance and onCreate; changing only one side leaves onCreate
     * reading null.
     */
    public static final String ARG_QUERY = "query";

    public static final String ARG_COMPANIES = "companies";

    /**
     * Filled by ButterKnife.bind in onCreateView and nulled by unbind in onDestroyView, so these
     * views are only usable while the fragment has a view.
     */
    @Bind(R.id.query_hint_companies)
    TextView mCompaniesHint;

    @Bind(R.id.header_offers)
    TextView mOffersHeader;

    @Bind(R.id.button_all_offers)
    Button mOffersButton;

    @Bind(R.id.progress_offers)
    ProgressBar mOffersProgress;

    @Bind(R.id.hint_no_offers)
    TextView mOffersHint;

    @Bind(R.id.preview_offers_grid)
    GridLayout mOffersGrid;

    @Bind(R.id.button_all_stores)
    Button mStoresButton;

    @Bind(R.id.progress_stores)
    ProgressBar mStoresProgress;

    @Bind(R.id.hint_no_stores)
    TextView mStoresHint;

    @Bind(R.id.preview_stores_grid)
    GridLayout mStoresGrid;

    /**
     * Created once in onCreate and kept when the view is recreated; the observers below are
     * attached to them only while the fragment is resumed.
     */
    private OfferAdapter mOffersPreviewAdapter;

    private StoreAdapter mStoresPreviewAdapter;

    private DataSetObserver mOffersPreviewObserver;

    private DataSetObserver mStoresPreviewObserver;

    private String mQuery;

    private List<Company> mCompanies;

    private GoogleAnalyticsTracker mTracker;

    /**
     * Overload with no companies, which makes initCompaniesHint hide the hint.
     */
    public static QueryFragment getInstance(final String query) {
        return getInstance(query, Collections.<Company>emptyList());
    }

    /**
     * The companies are copied into an ArrayList because putParcelableArrayList takes that type.
     * The query goes through Preconditions.checkNotNull before it is stored.
     */
    public static QueryFragment getInstance(final String query,
                                            final List<Company> companies) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_QUERY, Preconditions.checkNotNull(query));
        arguments.putParcelableArrayList(ARG_COMPANIES,
                new ArrayList<>(companies));

        QueryFragment fragment = new QueryFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mQuery = getArguments().getString(ARG_QUERY);
        mCompanies = getArguments().getParcelableArrayList(ARG_COMPANIES);

        // The same last address is passed to both adapters, so offers and stores are searched
        // around one location.
        LocationHistory locationHistory
                = Marktjagd.getContext().getLocationHistory();
        FormattedAddress location = locationHistory.getLast();

        mTracker = TrackerFactory.createGoogleAnalyticsTracker(getActivity());

        mOffersPreviewAdapter = AdapterFactory.createSearchOfferAdapter(
                getActivity(), mQuery, location);
        mStoresPreviewAdapter = AdapterFactory.createSearchStoreAdapter(
                getActivity(), mQuery, location);

        mOffersPreviewObserver = new OffersPreviewObserver();
        mStoresPreviewObserver = new StoresPreviewObserver();

        // save query for suggestions
        SearchRecentSuggestions recentSuggestions
                = new SearchRecentSuggestions(
                getActivity(), "de.marktjagd.android.misc.SearchSuggestionsProvider",
                1);
        // The second argument of saveRecentQuery is the suggestion's optional second display line,
        // left empty here.
        recentSuggestions.saveRecentQuery(mQuery, null);

        // Needed so that onCreateOptionsMenu is called, which is where the action bar title is set
        // to the query.
        setHasOptionsMenu(true);

        // Recording the query with InterestsManager runs in doInBackground, off the main thread;
        // the task returns nothing and has no completion step.
        AsyncTask<Void, Void, Void> interestTask
                = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... voids) {
                InterestsManager manager = InterestsManager.getInstance(
                        getActivity());
                manager.addQuery(mQuery);

                return null;
            }
        };
        interestTask.execute();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_query, container, false);
        // Binding must come before the init calls below, because each of them writes to the bound
        // views.
        ButterKnife.bind(this, view);

        initCompaniesHint();
        initOffersPreview();
        initStoresPreview();

        return view;
    }

    @Override
    public void onDestroyView() {
        // After this the view fields are null until the next onCreateView binds them again.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,
                                    final MenuInflater inflater) {
        // Assumes the host is an AppCompatActivity; when there is no action bar, the title is
        // simply not set.
        ActionBar actionBar
                = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(mQuery);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each register here is paired with an unregister in onPause, so observer callbacks only
        // change the views while the fragment is resumed.
        mOffersPreviewAdapter.registerDataSetObserver(mOffersPreviewObserver);
        mStoresPreviewAdapter.registerDataSetObserver(mStoresPreviewObserver);

        // force the store data to be queried again
        mStoresPreviewAdapter.updateDataSet();
    }

    @Override
    public void onPause() {
        mOffersPreviewAdapter.unregisterDataSetObserver(
                mOffersPreviewObserver);
        mStoresPreviewAdapter.unregisterDataSetObserver(
                mStoresPreviewObserver);
        super.onPause();
    }

    /**
     * With companies, builds one text from hint1, the query, hint2, the company titles joined by
     * the delimiters, and hint3. It then bolds the query and makes each title bold and clickable.
     * Every title after the first is preceded by the normal delimiter, except the last, which gets
     * delim_last: three titles give first, delim, second, delim_last, third, and a single title
     * gets no delimiter.
     */
    private void initCompaniesHint() {
        if (mCompanies.size() == 0) {
            mCompaniesHint.setVisibility(View.GONE);
        } else {
            mCompaniesHint.setMovementMethod(LinkMovementMethod.getInstance());
            String companiesHintString1
                    = getString(R.string.query_companies_hint1);
            String companiesHintString2
                    = getString(R.string.query_companies_hint2);
            String companiesHintString3
                    = getString(R.string.query_companies_hint3);
            String companiesHintStringDelim
                    = getString(R.string.query_companies_hint_delim);
            String companiesHintStringDelimLast
                    = getString(R.string.query_companies_hint_delim_last);

            StringBuilder strBuilder = new StringBuilder(
                    companiesHintString1 + mQuery + companiesHintString2);
            int size = mCompanies.size();
            for (int i = 0; i < size; i++) {
                if (i != 0) {
                    if (i != size - 1) {
                        strBuilder.append(companiesHintStringDelim);
                    } else {
                        strBuilder.append(companiesHintStringDelimLast);
                    }
                }
                strBuilder.append(mCompanies.get(i).getTitle());
            }
            strBuilder.append(companiesHintString3);

            Spannable spanBuilder = new SpannableString(strBuilder.toString());
            // Span offsets are computed from string lengths, so they line up only because the
            // pieces were appended in exactly this order. Example: a hint1 of length 10 and a
            // query of length 4 put the bold span on 10 to 14.
            int start = companiesHintString1.length();
            int end = start + mQuery.length();
            spanBuilder.setSpan(
                    new TextAppearanceSpan(getActivity(), R.style.Text_Bold),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Continuing the example, a hint2 of length 6 puts the first title at 20; a title of
            // length 3 covers 20 to 23, and a delimiter of length 2 moves the next start to 25.
            // This loop must add the same delimiters the building loop appended, or every later
            // span shifts onto the wrong characters.
            start = companiesHintString1.length() + mQuery.length()
                    + companiesHintString2.length();
            for (int i = 0; i < size; i++) {
                if (i != 0) {
                    if (i != size - 1) {
                        start += companiesHintStringDelim.length();
                    } else {
                        start += companiesHintStringDelimLast.length();
                    }
                }
                final Company company = mCompanies.get(i);
                end = start + company.getTitle().length();
                spanBuilder.setSpan(
                        new TextAppearanceSpan(
                                getActivity(), R.style.Text_Bold),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The click span covers the same range as the bold span, and it responds to taps
                // only because LinkMovementMethod was set on the TextView above.
                spanBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        mTracker.trackEvent(
                                getString(R.string.ga_category_search_help),
                                getString(
                                        R.string.ga_action_search_help_msg_clicked
                                ),
                                getString(
                                        R.string.ga_label_search_help_company
                                ));
                        // Assumes the host is MainActivity, which switches to the tapped company's
                        // fragment after the click is tracked.
                        MainActivity mainActivity
                                = (MainActivity) getActivity();
                        mainActivity.switchToCompanyFragment(company);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // end already points just past this title, so the next iteration only has to add
                // its delimiter's length.
                start = end;
            }

            mCompaniesHint.setText(spanBuilder);

            // Tracked each time the view is built with a non-empty company list, that is, only
            // when the hint is actually shown.
            mTracker.trackEvent(getString(R.string.ga_category_search_help),
                    getString(R.string.ga_action_search_help_msg_shown),
                    getString(R.string.ga_label_search_help_company));
        }
    }

    /**
     * The offers header text and the grid row count are set here from resources before
     * LayoutHelper fills the grid from the offers adapter.
     */
    private void initOffersPreview() {
        mOffersHeader.setText(getString(R.string.offers));
        mOffersGrid.setRowCount(getResources()
                .getInteger(R.integer.grid_offers_row_count));

        mOffersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(getActivity(),
                        OfferListActivity.class);
                // The list screen receives the query under the literal extra key query.
                intent.putExtra("query", mQuery);
                startActivity(intent);
            }
        });
        new LayoutHelper().initGridLayout(
                getActivity(), mOffersGrid, mOffersPreviewAdapter);
    }

    /**
     * Unlike the offers preview, the stores header and grid row count are left as the layout
     * defines them.
     */
    private void initStoresPreview() {
        mStoresButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(getActivity(),
                        StoreListActivity.class);
                intent.putExtra("query", mQuery);
                startActivity(intent);
            }
        });

        new LayoutHelper().initGridLayout(
                getActivity(), mStoresGrid, mStoresPreviewAdapter);
    }

    /**
     * On each offers data change, hides the progress bar and shows either the empty hint or the
     * full-list button. It only ever makes those two visible and never hides them again.
     */
    private class OffersPreviewObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            mOffersProgress.setVisibility(View.GONE);

            if (mOffersPreviewAdapter.isEmpty()) {
                mOffersHint.setVisibility(View.VISIBLE);
            } else {
                mOffersButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the hint and the button in both directions on every change, because the store data is
     * queried again on each onResume and may go from empty to non-empty or back.
     */
    private class StoresPreviewObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            mStoresProgress.setVisibility(View.GONE);

            if (mStoresPreviewAdapter.isEmpty()) {
                mStoresHint.setVisibility(View.VISIBLE);
                mStoresButton.setVisibility(View.GONE);
            } else {
                mStoresHint.setVisibility(View.GONE);
                mStoresButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
