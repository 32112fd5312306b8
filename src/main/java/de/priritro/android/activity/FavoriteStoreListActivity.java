/*
 * Activity that hosts a fragment listing the user's favorite stores. The fragment binds its views,
 * starts with only a progress bar visible and, on each resume, registers an observer and asks the
 * adapter to reload. The observer's onChanged hides the progress bar and shows either the list or
 * an empty-state hint. On pause, pending removals are completed before the observer is
 * unregistered. Tapping the placeholder opens the store list.
 */
package de.priritro.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.adapter.FavoriteStoreListAdapter;

public final class FavoriteStoreListActivity extends NavigationDrawerActivity {

    public static final String ARG_CAMPAIGN = "campaign";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment content = fragmentManager.findFragmentById(R.id.content);
        // After recreation the fragment manager restores the earlier fragment into R.id.content,
        // so a new one is added only when none is found there.
        if (content == null) {
            content = new FavoriteStoreListFragment();
            fragmentManager.beginTransaction().add(R.id.content, content).commit();
        }
    }

    public static final class FavoriteStoreListFragment extends Fragment {

        @Bind(R.id.grid_item_offer_favorite_placeholder) TextView mFavoritePlaceholder;
        @Bind(R.id.fav_stores_progress) View mProgressBar;
        @Bind(R.id.fav_stores_favorites) RecyclerView mStoreList;
        @Bind(R.id.fav_stores_hint_empty) FrameLayout mNoFavoritesHint;
        @BindString(R.string.my_favorite_stores) String mTitle;

        private Toast mToast;

        /**
         * Reacts only to full onChanged notifications. The base observer's item-range callbacks do
         * nothing, so single-item changes leave the visibility as it is.
         */
        private final RecyclerView.AdapterDataObserver mAdapterDataObserver =
            new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    mProgressBar.setVisibility(View.GONE);
                    // With zero items, for example when nothing has been favorited, the empty hint
                    // replaces the list. Otherwise the list is shown and the hint hidden.
                    if (mStoreList.getAdapter().getItemCount() == 0) {
                        mStoreList.setVisibility(View.GONE);
                        mNoFavoritesHint.setVisibility(View.VISIBLE);
                    } else {
                        mNoFavoritesHint.setVisibility(View.GONE);
                        mStoreList.setVisibility(View.VISIBLE);
                    }
                }
            };

        @Override
        @SuppressLint("ShowToast")
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The shared toast is passed to the adapter in initViews.
            mToast = Marktjagd.getContext().getToast();
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(
                final LayoutInflater inflater,
                final ViewGroup container,
                final Bundle savedInstanceState) {
            final View view = inflater.inflate(
                R.layout.fragment_favorite_store_list, container, false);
            // Binding must come before initViews, which uses the bound fields.
            ButterKnife.bind(this, view);
            initViews();
            return view;
        }

        @Override
        public void onDestroyView() {
            // Fields are nulled here. The observer that reads them is already unregistered in
            // onPause, which runs before this.
            ButterKnife.unbind(this);
            super.onDestroyView();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // The cast assumes this fragment is hosted only by FavoriteStoreListActivity.
            final FavoriteStoreListActivity activity =
                (FavoriteStoreListActivity) getActivity();

            // The scan menu is inflated before the global menu, which sets the order of their
            // items in the bar.
            inflater.inflate(R.menu.scan, menu);
            inflater.inflate(R.menu.global, menu);

            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(mTitle);
            }

            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onResume() {
            super.onResume();
            final FavoriteStoreListAdapter adapter =
                    (FavoriteStoreListAdapter) mStoreList.getAdapter();
            // Registering before updateDataSet lets the change notification from the reload reach
            // the observer and replace the progress bar.
            adapter.registerAdapterDataObserver(mAdapterDataObserver);
            adapter.updateDataSet();
        }

        @Override
        public void onPause() {
            final FavoriteStoreListAdapter adapter =
                    (FavoriteStoreListAdapter) mStoreList.getAdapter();
            // This runs while the observer is still registered, so any change it reports still
            // updates the visibility.
            adapter.completePendingRemoval();
            adapter.unregisterAdapterDataObserver(mAdapterDataObserver);
            super.onPause();
        }

        private void initViews() {
            mStoreList.setLayoutManager(new LinearLayoutManager(getActivity()));
            mStoreList.setAdapter(new FavoriteStoreListAdapter(getActivity(), mToast));

            // Only the progress bar is visible until the adapter's first onChanged.
            mStoreList.setVisibility(View.GONE);
            mNoFavoritesHint.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mFavoritePlaceholder.setText(R.string.no_favorite_stores);
        }

        @OnClick(R.id.grid_item_offer_favorite_placeholder)
        void onClickFavoritePlaceholder() {
            final Intent intent = new Intent(getActivity(), StoreListActivity.class);
            startActivity(intent);
        }
    }
}
