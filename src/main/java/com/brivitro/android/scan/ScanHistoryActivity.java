/*
 * Screen that shows the scan history, lets the user enter an edit mode to select items, and starts
 * new scans. onCreate builds a ScanHistoryView and a presenter attached to it. The presenter
 * drives loading through the ActivityCallbacks methods: loadHistory starts a loader whose results
 * reach setItems, and loadMoreItems pages further items in through addItems. The presenter's state
 * comes back through the setter callbacks, which update the toolbar title and the edit, select-all
 * and search menu items.
 */
package com.brivitro.android.scan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivitro.android.R;
import com.brivitro.android.activity.NavigationMenuActivity;
import com.brivitro.android.activity.ScanActivity;
import com.brivitro.android.activity.startscreen.StartscreenToolbar;
import com.brivitro.android.entity.cim.ScanHistoryItem;
import com.brivitro.android.feature.RuntimeToggles;
import com.brivitro.android.misc.AppSettings;
import com.brivitro.android.misc.Permissions;
import com.brivitro.android.misc.Settings;
import com.brivitro.android.misc.Toaster;
import com.brivitro.android.misc.Utils;
import com.brivitro.android.rest.LoaderUtil;
import com.brivitro.android.uri_matching.ActivityNavigationUriMatcherListenerFactory;
import com.brivitro.android.widget.BottomNavigation;
import com.brivitro.android.widget.NavigationDrawerView;

import dagger.android.AndroidInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import javax.inject.Inject;

public class ScanHistoryActivity extends NavigationMenuActivity implements LoaderManager.LoaderCallbacks<List<ScanHistoryItem>>, StartscreenToolbar.OnScanButtonClickListener, ScanHistoryPresenter.ActivityCallbacks {

    /**
     * Single loader slot for the history; loadHistory, onResume and loadMoreItems all look it up
     * by this id.
     */
    private static final int LOADER_ID = 1;

    @BindView(R.id.startscreen_toolbar)
    StartscreenToolbar toolbar;

    @Inject ActivityNavigationUriMatcherListenerFactory activityNavigationUriMatcherListenerFactory;
    @Inject ScanHistoryLoaderFactory loaderFactory;
    @Inject Toaster toaster;
    @Inject Permissions permissions;
    @Inject Settings settings;
    @Inject AppSettings appSettings;
    @Inject RuntimeToggles runtimeToggles;
    @Inject ScanHistoryPresenterFactory presenterFactory;
    private ScanHistoryPresenter presenter;
    private MenuItem editMenuItem;
    private MenuItem selectAllMenuItem;
    private MenuItem searchMenuItem;
    /**
     * Set in onPause, so onResume can tell a return to the screen from the first start.
     */
    private boolean returning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the injected fields are already set during any
        // base-class setup in that call.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setTitle(R.string.scan_history);
        toolbar.setScanButtonClickListener(this);

        if (runtimeToggles.hasTabbar()) {
            View contentView = findViewById(android.R.id.content);
            // One-shot listener. It forwards the first insets to the more menu, then removes
            // itself before dispatching to the content view. Without the removal, that dispatch
            // would call this listener again and recurse.
            contentView.setOnApplyWindowInsetsListener((v, insets) -> {
                findViewById(R.id.more_menu).dispatchApplyWindowInsets(insets);
                contentView.setOnApplyWindowInsetsListener(null);
                return contentView.dispatchApplyWindowInsets(insets);
            });

            // The toolbar hides while the bottom navigation's more menu is open and shows again
            // when it closes.
            getBottomNavigation().addMoreMenuVisibilityChangedListener(visible -> toolbar.setVisibility(visible ? View.GONE : View.VISIBLE));
        }

        ScanHistoryView view = new ScanHistoryView(this, appSettings, activityNavigationUriMatcherListenerFactory);
        setContentView(view);
        // The presenter gets this activity as its callbacks and is attached here, so later menu
        // and loader callbacks find it set. onDestroy detaches the view again.
        presenter = presenterFactory.create(this);
        presenter.attachView(view);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_startscreen);
    }

    @Override
    protected void setActiveNavigationMenuItem(NavigationDrawerView navigationDrawerView, BottomNavigation bottomNavigation) {
        navigationDrawerView.setScanHistoryAsCurrent();
        bottomNavigation.setCurrentItem(R.id.action_scanhistory);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit, menu);
        inflater.inflate(R.menu.select_all, menu);
        inflater.inflate(R.menu.search, menu);

        // These items are kept for the presenter's setter callbacks, which check for null because
        // they can run before this menu exists.
        editMenuItem = menu.findItem(R.id.action_edit);
        selectAllMenuItem = menu.findItem(R.id.action_select_all);
        // Select-all starts hidden and only appears when the presenter calls setSelectAllVisible.
        selectAllMenuItem.setVisible(false);
        searchMenuItem = menu.findItem(R.id.action_search);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                presenter.toggleEditState();
                return true;
            case R.id.action_select_all:
                presenter.toggleSelectAll();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The history is reloaded only on a return, and only if loadHistory has already created
        // the loader, so the list reflects changes made while the screen was paused.
        if (returning && LoaderManager.getInstance(this).getLoader(LOADER_ID) != null) {
            LoaderUtil.restartLoader(this, LOADER_ID, this);
        }
    }

    @Override
    protected void onPause() {
        returning = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public Loader<List<ScanHistoryItem>> onCreateLoader(int id, Bundle args) {
        // Each new loader comes from the injected factory; the id and arguments are not used.
        return loaderFactory.create();
    }

    @Override
    public void onLoadFinished(Loader<List<ScanHistoryItem>> loader, List<ScanHistoryItem> items) {
        // Items from the first load and from every restart are handed to the presenter through
        // setItems.
        presenter.setItems(items);
    }

    @Override
    public void onLoaderReset(Loader<List<ScanHistoryItem>> loader) {
    }

    @Override
    public void onScanButtonClick() {
        // Edit mode is switched off before either the permission request or the scan screen
        // appears.
        presenter.setEditState(false);
        if (!permissions.hasCameraPermission()) {
            Utils.requestCameraPermissionForScan(settings, this);
        } else {
            startActivity(new Intent(this, ScanActivity.class));
        }
    }

    @Override
    public void loadHistory() {
        // Starts the loader under LOADER_ID with this activity as its callbacks, so results arrive
        // in onLoadFinished.
        LoaderUtil.startLoader(this, LOADER_ID, this);
    }

    @Override
    public void loadMoreItems() {
        Loader<List<ScanHistoryItem>> loader = LoaderManager.getInstance(this).getLoader(LOADER_ID);
        // The loader is null until loadHistory has started it, and paging only runs when it is a
        // ScanHistoryLoader. The next page is observed on the main thread, so addItems runs on the
        // UI thread.
        if (loader != null && loader instanceof ScanHistoryLoader) {
            ((ScanHistoryLoader) loader).loadNextPage()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(presenter::addItems, e -> {
                        // A paging error is logged and reported with a toast. addItems is not
                        // called, so the items already shown stay as they are.
                        Utils.logThrowable(e, "Failed load more scanned items");
                        toaster.informUserOfRequestError();
                    });
        }
    }

    @Override
    public void setSelectedItemsCount(int count) {
        // Zero selected shows the plain title. Otherwise the plural string is used: for example,
        // count 3 picks the quantity form for 3 and fills 3 into it.
        if (count == 0) {
            toolbar.setTitle(R.string.scan_history);
        } else {
            toolbar.setTitle(getResources().getQuantityString(R.plurals.selected, count, count));
        }
    }

    @Override
    public void setShowEditAsDone(boolean show) {
        if (editMenuItem != null) {
            // The done icon replaces the edit icon while show is true.
            editMenuItem.setIcon(show ? R.drawable.ic_done_24dp : R.drawable.ic_edit_24dp);
        }
    }

    @Override
    public void setSelectAllVisible(boolean show) {
        if (selectAllMenuItem != null) {
            selectAllMenuItem.setVisible(show);
        }
    }

    @Override
    public void setSearchVisible(boolean show) {
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(show);
        }
    }
}
