/*
 * Decides which screen a search query leads to. onCreate reads the query and asks the keyword
 * endpoint for matches. When the first keyword has a meaning with company links, one company
 * request is sent per link, filtered by the last known location when there is one. A
 * RequestCounter counts answers and errors alike, and after the last one the collected companies
 * pick the next screen: none opens the plain query screen, one opens that company's screen with
 * the query, and several open the query screen listing them. A missing keyword, meaning or link
 * list falls back to the plain query screen at once.
 */
package de.priritro.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.priritro.android.Marktjagd;
import de.priritro.android.activity.MainActivity;
import de.priritro.android.api.Client;
import de.priritro.android.api.ClientError;
import de.priritro.android.api.DefaultErrorListener;
import de.priritro.android.api.ServiceEndpointMapper;
import de.priritro.android.api.parameter.Geo;
import de.priritro.android.api.parameter.Id;
import de.priritro.android.api.parameter.Limit;
import de.priritro.android.api.parameter.NullParameter;
import de.priritro.android.api.parameter.Search;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.CompanyLink;
import de.priritro.android.entity.CompanyLinkList;
import de.priritro.android.entity.CompanyResult;
import de.priritro.android.entity.Keyword;
import de.priritro.android.entity.KeywordResult;
import de.priritro.android.entity.Meaning;
import de.priritro.android.entity.ModelPathMapper;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.location.LocationHistory;

import java.util.ArrayList;
import java.util.List;

public final class SearchProgressFragment extends Fragment {

    public static final String ARG_QUERY = "query";

    /**
     * Counts down from the number of requests sent and calls the listener when the count reaches
     * exactly zero. registerResponse is synchronized so concurrent calls cannot lose a decrement.
     * A counter created with zero would go negative and never fire; the caller avoids this by
     * creating it only for a non-empty link list.
     */
    private static class RequestCounter {
        private int mCount;

        private final OnLastListener mListener;

        public RequestCounter(final int count, final OnLastListener listener) {
            mCount = count;
            mListener = listener;
        }

        public synchronized void registerResponse() {
            mCount--;
            if (mCount == 0) {
                mListener.onLast();
            }
        }

        public interface OnLastListener {

            void onLast();
        }
    }

    /**
     * Both Client instances built below use this mapper, and failed requests are reported through
     * the same default error listener.
     */
    private final ServiceEndpointMapper mServiceEndpointMapper
            = new ModelPathMapper();

    private final DefaultErrorListener mDefaultErrorListener
            = new DefaultErrorListener(SearchProgressFragment.class);

    /**
     * Read when the fragment is constructed, through Marktjagd.getContext().
     */
    private final LocationHistory mLocationHistory
            = Marktjagd.getContext().getLocationHistory();

    private String mQuery;

    public static SearchProgressFragment getInstance(final String query) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_QUERY, query);

        SearchProgressFragment fragment = new SearchProgressFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mQuery = getArguments().getString(ARG_QUERY);

        // The lookup starts as soon as the fragment is created. No view is involved, and the
        // outcome shows only as a fragment switch in MainActivity.
        switchToQueryResultFragment();
    }

    private void switchToQueryResultFragment() {
        Client<KeywordResult> keywordClient
                = new Client<>(KeywordResult.class, mServiceEndpointMapper);

        // Searches keywords by the query, also passing a Limit parameter; the listener reads only
        // the first returned keyword.
        Client.Parameter[] parameters = {
                new Search(mQuery),
                new Limit(0, 1)
        };
        keywordClient.getAll(new KeywordClientListener(), mDefaultErrorListener,
                parameters);
    }

    private class KeywordClientListener
            implements Client.Listener<KeywordResult> {

        @Override
        public void onResponse(final KeywordResult response) {
            // The answer can arrive after the fragment has been removed, when getActivity no
            // longer gives the host, so late answers are dropped.
            if (!isAdded()) {
                return;
            }

            final MainActivity activity = (MainActivity) getActivity();

            List<Keyword> keywords = response.getKeywords();
            if (keywords.isEmpty()) {
                activity.switchToQueryFragment(mQuery);
                return;
            }
            // Only the first keyword's meaning decides the outcome; any other keywords are
            // ignored.
            Keyword keyword = keywords.get(0);
            Meaning meaning = keyword.getMeaning();
            if (meaning == null) {
                activity.switchToQueryFragment(mQuery);
                return;
            }
            CompanyLinkList companyLinks = meaning.getCompanyLinks();
            if (companyLinks == null || companyLinks.isEmpty()) {
                activity.switchToQueryFragment(mQuery);
                return;
            }
            Client<CompanyResult> companyClient
                    = new Client<>(CompanyResult.class, mServiceEndpointMapper);

            final ArrayList<Company> companiesInThisRegion = new ArrayList<>();
            // Sized to the number of links, so onLast fires once every company request has
            // answered. Example: with three links, where two responses contain companies and one
            // is empty, the list ends with two entries and the query screen with companies is
            // opened.
            final RequestCounter rq = new RequestCounter(companyLinks.size(),
                    new RequestCounter.OnLastListener() {
                        @Override
                        public void onLast() {
                            // Checked again because the company answers can also arrive after the
                            // fragment was removed.
                            if (!isAdded()) {
                                return;
                            }

                            switch (companiesInThisRegion.size()) {
                                case 0:
                                    activity.switchToQueryFragment(
                                            mQuery);
                                    break;
                                case 1:
                                    activity.switchToCompanyFragmentWithQuery(
                                            mQuery,
                                            companiesInThisRegion.get(0));
                                    break;
                                default:
                                    activity.switchToQueryFragmentWithCompanies(
                                            mQuery,
                                            companiesInThisRegion);
                                    break;
                            }
                        }
                    });
            FormattedAddress address = mLocationHistory.getLast();
            final Client.Parameter parameter;
            // Without a known address, a NullParameter fills the slot, so each company request is
            // built with the same two parameters.
            if (address != null) {
                parameter = new Geo(
                        address.getLatitude(), address.getLongitude());
            } else {
                parameter = new NullParameter();
            }
            final Client.Listener<CompanyResult> companyListener
                    = new Client.Listener<CompanyResult>() {
                @Override
                public void onResponse(final CompanyResult companyResult) {
                    List<Company> companies = companyResult.getCompanies();
                    // Only the first company of each answer is kept; an empty answer adds nothing
                    // but still counts toward the total.
                    if (!companies.isEmpty()) {
                        companiesInThisRegion.add(companies.get(0));
                    }

                    rq.registerResponse();
                }
            };
            final Client.ErrorListener companyErrorListener
                    = new Client.ErrorListener() {
                @Override
                public void onErrorResponse(final ClientError error) {
                    // A failed request must count too, or onLast would never run and the screen
                    // would not change; the error is then passed to the default listener.
                    rq.registerResponse();
                    mDefaultErrorListener.onErrorResponse(error);
                }
            };
            for (CompanyLink link : companyLinks) {
                Client.Parameter[] parameters = {
                        new Id(link.getId()),
                        parameter
                };
                companyClient.getAll(companyListener, companyErrorListener,
                        parameters);
            }
        }
    }
}
