package de.priritro.android.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.adapter.ListTabAdapter;
import de.priritro.android.api.Client;
import de.priritro.android.api.ClientCall;
import de.priritro.android.api.DefaultErrorListener;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.Industry;
import de.priritro.android.entity.ModelPathMapper;
import de.priritro.android.entity.Store;

/**
 * Base of the offer and store lists: one tab per filter of the list, for the query, industry,
 * company or store that the extras name. An industry, company or store given by id is loaded
 * first.
 */
abstract class ListTabActivity extends NavigationDrawerActivity {

    public static final String ARG_CURRENT_TAB = "tab_current";

    @Nullable
    private ClientCall mCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_list_tabs, (ViewGroup) findViewById(R.id.content));

        final Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (!load(args, "industry", Industry.class) && !load(args, "company", Company.class)
                && !load(args, "store", Store.class)) {
            showTabs(args);
        }
    }

    @Override
    protected void onDestroy() {
        if (mCall != null) {
            mCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.scan, menu);
        inflater.inflate(R.menu.global, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the entity that the extra "key_id" names, puts it into the arguments under "key" and
     * then shows the tabs.
     *
     * @return whether the extras name the entity by id
     */
    private <T extends Parcelable> boolean load(final Bundle args, final String key, Class<T> type) {
        if (!args.containsKey(key + "_id")) {
            return false;
        }
        mCall = new Client<>(type, new ModelPathMapper()).get(args.getLong(key + "_id"), new Client.Listener<T>() {
            @Override
            public void onResponse(T response) {
                args.putParcelable(key, response);
                showTabs(args);
            }
        }, new DefaultErrorListener(getClass()));
        return true;
    }

    private void showTabs(Bundle args) {
        final boolean hasLocation = Marktjagd.getContext().getLocationHistory().getLast() != null;
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(createTabAdapter(args, hasLocation));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        pager.setCurrentItem(args.getInt(ARG_CURRENT_TAB, getDefaultTab(args)));
        setActionBarTitle(getListTitle(args), null);
    }

    /**
     * The title of whatever the extras name: query, industry, company or store; null for none.
     */
    @Nullable
    static CharSequence getEntityTitle(Bundle args) {
        if (args.containsKey("query")) {
            return args.getString("query");
        }
        for (String key : new String[]{"industry", "company", "store"}) {
            Parcelable entity = args.getParcelable(key);
            if (entity instanceof Industry) {
                return ((Industry) entity).getTitle();
            } else if (entity instanceof Company) {
                return ((Company) entity).getTitle();
            } else if (entity instanceof Store) {
                return ((Store) entity).getTitle();
            }
        }
        return null;
    }

    abstract ListTabAdapter<?> createTabAdapter(Bundle args, boolean hasLocation);

    abstract int getDefaultTab(Bundle args);

    abstract CharSequence getListTitle(Bundle args);
}
