/*
 * Shows a preview of one company's offers and stores, plus an optional clickable hint for the
 * search query that led here. getInstance stores the company and the query in the arguments, and
 * each lifecycle method reads them back from there. onCreate builds both adapters from the company
 * and the last known location, and records the company id on a background thread. onCreateView
 * binds the views and sets up the query hint and the stores preview at once. It then asks the API
 * for the company's offers and, depending on the total returned, either hands the view to
 * OfferPollHelper or builds the offers preview. Two observers, registered in onResume and
 * unregistered in onPause, switch progress bars, hints and buttons whenever an adapter's data
 * changes.
 */
package de.priritro.android.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.text.Spannable;
import android.text.SpannableString;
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
import de.priritro.android.api.Client;
import de.priritro.android.api.DefaultErrorListener;
import de.priritro.android.api.parameter.CompanyId;
import de.priritro.android.api.parameter.Limit;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.ModelPathMapper;
import de.priritro.android.entity.OfferResult;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.location.LocationHistory;
import de.priritro.android.misc.InterestsManager;
import de.priritro.android.misc.LayoutHelper;
import de.priritro.android.misc.OfferPollHelper;
import de.priritro.android.tracking.GoogleAnalyticsTracker;
import de.priritro.android.tracking.TrackerFactory;

/**
 * Fragment to show offers and stores for specified company.
 */
public final class CompanyFragment extends Fragment {

    /** Argument to pass to this fragment. The query string this fragment was created for (may be {@code null}). */
    public static final String ARG_QUERY = "query";

    /** Argument to pass to this fragment. Company to show offers for. */
    public static final String ARG_COMPANY = "company";

    /**
     * Reports the query hint's shown and clicked events.
     */
    private GoogleAnalyticsTracker mTracker;
    /**
     * Both adapters are created in onCreate, so they outlive any single view; each new view's
     * grids are rebuilt around the same adapter instances.
     */
    private OfferAdapter mOffersAdapter;
    private StoreAdapter mStoresAdapter;
    /**
     * Built once in onCreate so that onPause unregisters the same instance that onResume
     * registered.
     */
    private DataSetObserver mOffersPreviewDataSetObserver;
    private DataSetObserver mStoresPreviewDataSetObserver;

    /**
     * These fields are filled by the generated binder in onCreateView and nulled in onDestroyView,
     * so they are usable only between those calls.
     */
    @Bind(R.id.company_hint_query)
    TextView mCompanyQueryHint;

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
     * Creates a new instance of {@link CompanyFragment}.
     *
     * @param company Company to show the offers for. Must not be {@code null}.
     *
     * @return {@link CompanyFragment}
     */
    public static CompanyFragment getInstance(Company company) {
        // Passes a null query, so no ARG_QUERY is stored and initQueryHint hides the hint.
        return getInstance(company, null);
    }

    /**
     * Creates a new instance of {@link CompanyFragment}.
     *
     * @param company Company to show offers and stores for. Must not be {@code null}.
     * @param query The search query the user entered. May be {@code null}.
     *
     * @return {@link CompanyFragment}, not {@code null}.
     */
    public static CompanyFragment getInstance(Company company, @Nullable String query) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_COMPANY, company);
        // With the key left out, getString(ARG_QUERY) returns null later, which is the signal for
        // hiding the hint.
        if (query != null) {
            args.putString(ARG_QUERY, query);
        }
        CompanyFragment fragment = new CompanyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTracker = TrackerFactory.createGoogleAnalyticsTracker(getActivity());

        mOffersPreviewDataSetObserver = new OffersPreviewDataSetObserver();
        mStoresPreviewDataSetObserver = new StoresPreviewDataSetObserver();

        Company company = getArguments().getParcelable(ARG_COMPANY);

        LocationHistory locationHistory = Marktjagd.getContext().getLocationHistory();
        FormattedAddress location = locationHistory.getLast();

        mOffersAdapter = AdapterFactory.createCompanyOfferAdapter(getActivity(), company, location);
        mStoresAdapter = AdapterFactory.createCompanyStoreAdapter(getActivity(), company, location);

        setHasOptionsMenu(true);

        // Records the company id off the main thread; the task re-reads the company from the
        // arguments instead of reusing the local above.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Nullable
            @Override
            protected Void doInBackground(Void... params) {
                Company company = getArguments().getParcelable(ARG_COMPANY);
                InterestsManager.getInstance(getActivity()).addCompanyId(company.getId());
                return null;
            }
        };
        task.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_company, container, false);
        // Binding must come first, because initQueryHint and initStoresPreview both write to bound
        // fields.
        ButterKnife.bind(this, view);

        initQueryHint();
        // The stores preview is set up right away, while the offers preview waits for the offer
        // response below.
        initStoresPreview();

        final Company company = getArguments().getParcelable(ARG_COMPANY);

        Client.Listener<OfferResult> listener = new Client.Listener<OfferResult>() {
            @Override
            public void onResponse(OfferResult offerResult) {
                // The response can arrive after the fragment is detached or its view is destroyed.
                // At that point getActivity() or the bound views are no longer usable.
                if (isAdded() && getView() == view) {
                    // Comparing against the captured view also drops a response that belongs to an
                    // earlier view of this fragment. Example: a total of 0 starts the poll helper,
                    // while a total of 5 or a null total builds the offers preview.
                    Long total = offerResult.getOffers().getTotal();
                    if (total != null && total == 0) {
                        OfferPollHelper helper = new OfferPollHelper(getActivity(), company);
                        helper.initOffersPoll(view);
                    } else {
                        initOffersPreview();
                    }
                }
            }
        };
        DefaultErrorListener errorListener = new DefaultErrorListener(CompanyFragment.class);
        Client<OfferResult> client = new Client<>(OfferResult.class, new ModelPathMapper());
        // Only the offers total is read from this response; the preview grid gets its items from
        // mOffersAdapter.
        client.getAll(listener, errorListener, new CompanyId(company.getId()), new Limit(0, 0));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Observers are unregistered in onPause, which runs before this, so no observer touches
        // the nulled views.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Company company = getArguments().getParcelable(ARG_COMPANY);

        // Requires an AppCompatActivity host; the subtitle is cleared so that only the company
        // title shows.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(company.getTitle());
            actionBar.setSubtitle(null);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause keeps each observer registered at most
        // once, and only while the fragment is resumed.
        mOffersAdapter.registerDataSetObserver(mOffersPreviewDataSetObserver);
        mStoresAdapter.registerDataSetObserver(mStoresPreviewDataSetObserver);

        // The stores list is reloaded on every resume; the offers adapter is not refreshed here.
        mStoresAdapter.updateDataSet();
    }

    @Override
    public void onPause() {
        mOffersAdapter.unregisterDataSetObserver(mOffersPreviewDataSetObserver);
        mStoresAdapter.unregisterDataSetObserver(mStoresPreviewDataSetObserver);
        super.onPause();
    }

    /**
     * Inits a {@link TextView} with a hint the current search result contains only offers and stores for a single company.
     */
    private void initQueryHint() {
        // Without LinkMovementMethod the ClickableSpan set below would not receive taps.
        mCompanyQueryHint.setMovementMethod(LinkMovementMethod.getInstance());

        String query = getArguments().getString(ARG_QUERY);
        if (query == null) {
            mCompanyQueryHint.setVisibility(View.GONE);
        } else {
            Company company = getArguments().getParcelable(ARG_COMPANY);

            String text1 = getString(R.string.company_query_hint1);
            String text2 = getString(R.string.company_query_hint2);
            String text3 = getString(R.string.company_query_hint3);

            // Span offsets follow the concatenation order. Example: if text1 has 10 chars, the
            // title 4 chars, text2 7 chars and the query 4 chars, the title is bold over 10..14
            // and the query over 21..25.
            String str = text1 + company.getTitle() + text2 + query + text3;
            SpannableString sp = new SpannableString(str);

            int start = text1.length();
            int end = start + company.getTitle().length();
            TextAppearanceSpan span = new TextAppearanceSpan(getActivity(), R.style.Text_Bold);
            sp.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = end + text2.length();
            end = start + query.length();
            span = new TextAppearanceSpan(getActivity(), R.style.Text_Bold);
            sp.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A final copy is made so the anonymous span can capture the query.
            final String actualQuery = query;
            // The clickable span covers the same range as the query's bold span, so only the query
            // text reacts to taps.
            sp.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    mTracker.trackEvent(getString(R.string.ga_category_search_help),
                            getString(R.string.ga_action_search_help_msg_clicked),
                            getString(R.string.ga_label_search_help_search));

                    // Requires the hosting activity to be a MainActivity.
                    MainActivity activity = (MainActivity) getActivity();
                    activity.switchToQueryFragment(actualQuery);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mCompanyQueryHint.setText(sp);

            // Counts as shown each time the hint is built, that is, on every onCreateView that has
            // a query.
            mTracker.trackEvent(getString(R.string.ga_category_search_help),
                    getString(R.string.ga_action_search_help_msg_shown),
                    getString(R.string.ga_label_search_help_search));
        }
    }

    /**
     * Creates and adds a preview of offers for the company.
     */
    private void initOffersPreview() {
        final Company company = getArguments().getParcelable(ARG_COMPANY);

        // The row count comes from resources, so it can vary with device configuration.
        mOffersGrid.setRowCount(getResources().getInteger(R.integer.grid_offers_row_count));
        mOffersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OfferListActivity.class);
                intent.putExtra("company", company);
                startActivity(intent);
            }
        });

        LayoutHelper helper = new LayoutHelper();
        // The grid is driven by mOffersAdapter, whose changes also reach
        // OffersPreviewDataSetObserver.
        helper.initGridLayout(getActivity(), mOffersGrid, mOffersAdapter);
    }

    /**
     * Creates and adds a preview of stores for the company.
     */
    private void initStoresPreview() {
        final Company company = getArguments().getParcelable(ARG_COMPANY);

        mStoresButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StoreListActivity.class);
                intent.putExtra("company", company);
                startActivity(intent);
            }
        });

        LayoutHelper helper = new LayoutHelper();
        helper.initGridLayout(getActivity(), mStoresGrid, mStoresAdapter);
    }

    /**
     * Runs on each change to the offers adapter. It hides the progress bar, then shows either the
     * plain header with the no-offers hint or the popular header with the all-offers button.
     */
    private class OffersPreviewDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            mOffersProgress.setVisibility(View.GONE);
            if (mOffersAdapter.isEmpty()) {
                mOffersHeader.setText(R.string.offers);
                mOffersHint.setVisibility(View.VISIBLE);
            } else {
                mOffersHeader.setText(R.string.offers_popular);
                mOffersButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unlike the offers observer, this one sets both the hint and the button on every change, so
     * they reflect only the latest data set.
     */
    private class StoresPreviewDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            mStoresProgress.setVisibility(View.GONE);
            if (mStoresAdapter.isEmpty()) {
                mStoresHint.setVisibility(View.VISIBLE);
                mStoresButton.setVisibility(View.GONE);
            } else {
                mStoresHint.setVisibility(View.GONE);
                mStoresButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
