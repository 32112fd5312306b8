/*
 * Shows the user's shopping list as a grid, in a single fragment hosted by the navigation-drawer
 * screen. The fragment binds its views when its view is created, then installs a grid layout and a
 * ShoppingListAdapter. On each resume it registers an observer and asks the adapter to refresh.
 * When the adapter reports a change, the observer hides the progress bar and shows either the grid
 * or the empty hint, by item count. The observer is removed on pause, and the bound views are
 * released when the fragment's view is destroyed.
 */
package de.priritro.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.priritro.android.R;
import de.priritro.android.adapter.ShoppingListAdapter;

public final class ShoppingListActivity extends NavigationDrawerActivity {

    public static final String ARG_CAMPAIGN = "campaign";

    //*
    //* init
    //*

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved state already restores the fragment, so adding it again would
        // put a second copy in the content area.
        if (savedInstanceState == null) {
            replaceContentFragment(new ShoppingListFragment());
        }
    }

    //*
    //* inner classes
    //*

    @SuppressWarnings("WeakerAccess")
    public static final class ShoppingListFragment extends Fragment {

        //*
        //* bind views
        //*

        @Bind(R.id.shopping_list_list) RecyclerView mShoppingList;
        /**
         * These four fields are only valid between ButterKnife.bind in onCreateView and
         * ButterKnife.unbind in onDestroyView.
         */
        @Bind(R.id.shopping_list_progress) ProgressBar mProgressBar;
        @Bind(R.id.shopping_list_hint_empty) FrameLayout mNoItemsHint;
        @Bind(R.id.grid_item_shopping_list_placeholder) TextView mShoppingListPlaceholder;

        //*
        //* init
        //*

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Without this call, onCreateOptionsMenu below is never invoked for the fragment.
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.fragment_shopping_list, container, false);

            // Binding must come before initViews, which dereferences mShoppingList and
            // mShoppingListPlaceholder.
            ButterKnife.bind(this, view);

            initViews();

            return view;
        }

        @Override
        public void onDestroyView() {
            // Unbinding before super nulls the view fields while the fragment itself may outlive
            // its view.
            ButterKnife.unbind(this);

            super.onDestroyView();
        }

        //*
        //* options menu
        //*

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // The cast requires the hosting activity to be a NavigationDrawerActivity, which
            // ShoppingListActivity is.
            NavigationDrawerActivity activity = (NavigationDrawerActivity)getActivity();

            inflater.inflate(R.menu.scan, menu);
            inflater.inflate(R.menu.global, menu);

            ActionBar ab = activity.getSupportActionBar();

            // getSupportActionBar can return null when the theme supplies no action bar, so the
            // title is set only when one exists.
            if (ab != null) {
                ab.setDisplayShowTitleEnabled(true);
                ab.setTitle(R.string.my_shopping_list);
            }

            super.onCreateOptionsMenu(menu, inflater);
        }

        //*
        //* lifecycle
        //*

        @Override
        public void onResume() {
            super.onResume();

            // The adapter was set in initViews during onCreateView, which runs before onResume, so
            // getAdapter is not null here.
            ShoppingListAdapter adapter = (ShoppingListAdapter)mShoppingList.getAdapter();

            // The observer is registered before the refresh so it receives the change notification
            // that updateDataSet leads to.
            adapter.registerAdapterDataObserver(mAdapterDataObserver);
            adapter.updateDataSet();
        }

        @Override
        public void onPause() {
            ShoppingListAdapter adapter = (ShoppingListAdapter)mShoppingList.getAdapter();

            // Pairs with the registration in onResume, so repeated resume/pause cycles never leave
            // more than one registration.
            adapter.unregisterAdapterDataObserver(mAdapterDataObserver);

            super.onPause();
        }

        //*
        //* views
        //*

        private void initViews() {
            // The column count comes from an integer resource, so it can differ by configuration.
            mShoppingList.setLayoutManager(new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.grid_offers_column_count)));

            mShoppingList.setAdapter(new ShoppingListAdapter(getActivity()));
            mShoppingListPlaceholder.setText(R.string.no_shopping_list);
        }

        //*
        //* callbacks
        //*

        @OnClick(R.id.grid_item_shopping_list_placeholder)
        void onClickShoppingListPlaceholder() {
            Intent intent = new Intent(getActivity(), OfferListActivity.class);
            startActivity(intent);
        }

        //*
        //* private
        //*

        private final RecyclerView.AdapterDataObserver mAdapterDataObserver
            = new RecyclerView.AdapterDataObserver() {

            // Each full-change notification settles the view state. The progress bar is hidden for
            // good; with 0 items the grid is hidden and the empty hint shown, and with, say, 3
            // items the hint is hidden and the grid shown.
            @Override
            public void onChanged() {
                super.onChanged();

                mProgressBar.setVisibility(View.GONE);

                if (mShoppingList.getAdapter().getItemCount() == 0) {
                    mShoppingList.setVisibility(View.GONE);
                    mNoItemsHint.setVisibility(View.VISIBLE);
                }
                else {
                    mNoItemsHint.setVisibility(View.GONE);
                    mShoppingList.setVisibility(View.VISIBLE);
                }
            }
        };
    }
}
