/*
 * Android view for the scan history screen that implements the presenter's View contract. It
 * switches between three panels (migration progress, empty message and history list) and passes
 * list contents and selection to a ScanHistoryAdapter inside a RecyclerView. It turns presenter
 * requests into activity starts for products and URLs. Adapter callbacks reach the presenter only
 * while one is set, and the delete button is looked up when the view is attached to a window.
 */
package com.brivitro.android.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivitro.android.R;
import com.brivitro.android.entity.cim.ScanHistoryItem;
import com.brivitro.android.misc.AppSettings;
import com.brivitro.android.misc.Utils;
import com.brivitro.android.product_summary.ProductSummaryActivity;
import com.brivitro.android.uri_matching.ActivityNavigationUriMatcherListenerFactory;
import com.brivitro.android.uri_matching.AppUriMatcher;
import com.brivitro.android.webview.ResultViewActivity;
import com.brivitro.android.webview.ThirdPartyWebviewActivity;
import com.brivitro.android.widget.LeftOffsetDividerItemDecoration;

import java.util.List;

@SuppressLint("ViewConstructor")
public class ScanHistoryView extends NestedScrollView implements ScanHistoryPresenter.View {
    /**
     * Divider inset in density-independent pixels, converted to pixels in the constructor; at
     * density 2.0 it becomes 184 pixels.
     */
    private static final int DIVIDER_LEFT_OFFSET_DP = 92;

    @BindView(R.id.scan_history_migration) View migrationContainer;
    @BindView(R.id.migration_progress) TextView migration;
    @BindView(R.id.empty_scan_history) View emptyHistory;
    @BindView(R.id.scan_history_container) View historyContainer;
    @BindView(R.id.scan_history) RecyclerView history;

    private FloatingActionButton deleteButton;

    private final ScanHistoryAdapter adapter;

    private ScanHistoryPresenter presenter;

    private final AppSettings appSettings;
    private final ActivityNavigationUriMatcherListenerFactory activityNavigationUriMatcherListenerFactory;

    public ScanHistoryView(Context context, AppSettings appSettings, ActivityNavigationUriMatcherListenerFactory activityNavigationUriMatcherListenerFactory) {
        super(context, null);
        inflate(getContext(), R.layout.scan_history_view, this);
        // Binding must follow inflation, because the RecyclerView configured below comes from the
        // inflated layout.
        ButterKnife.bind(this);

        this.appSettings = appSettings;
        this.activityNavigationUriMatcherListenerFactory = activityNavigationUriMatcherListenerFactory;
        this.adapter = new ScanHistoryAdapter();

        history.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        history.setLayoutManager(layoutManager);
        // Nested scrolling is turned off so that scrolling is handled by the enclosing
        // NestedScrollView.
        history.setNestedScrollingEnabled(false);

        float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DIVIDER_LEFT_OFFSET_DP, getResources().getDisplayMetrics());
        history.addItemDecoration(new LeftOffsetDividerItemDecoration(getContext(), (int) offset));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // deleteButton stays null until this runs, so setDeleteButtonVisible drops visibility
        // changes made before attachment. Clicks are forwarded only while a presenter is set.
        deleteButton = Utils.findFAB(this);
        deleteButton.setImageResource(R.drawable.ic_delete_white_32dp);
        deleteButton.setOnClickListener(v -> {
            if (presenter != null) presenter.onDeleteItems();
        });
    }

    @Override
    public void setPresenter(ScanHistoryPresenter presenter) {
        this.presenter = presenter;
        // Clearing the presenter also clears the adapter listeners, so a detached presenter stops
        // receiving click, selection and load-more events.
        if (presenter != null) {
            this.adapter.setItemClickListener(presenter::onItemClick);
            this.adapter.setSelectionChangeListener(presenter::onSelectionChanged);
            this.adapter.setLoadMoreThresholdReachedListener(presenter::onLoadMoreItems);
        } else {
            this.adapter.setItemClickListener(null);
            this.adapter.setSelectionChangeListener(null);
            this.adapter.setLoadMoreThresholdReachedListener(null);
        }
    }

    @Override
    public void setMigrationProgress(int current, int total) {
        // Each of the three show methods makes exactly one panel visible and hides the other two.
        migrationContainer.setVisibility(View.VISIBLE);
        emptyHistory.setVisibility(View.GONE);
        historyContainer.setVisibility(View.GONE);
        // The progress text is built from a format string with the current and total values, for
        // example 3 and 10.
        migration.setText(getResources().getString(R.string.migration_progress, current, total));
    }

    @Override
    public void showEmpty() {
        migrationContainer.setVisibility(View.GONE);
        emptyHistory.setVisibility(View.VISIBLE);
        historyContainer.setVisibility(View.GONE);
    }

    @Override
    public void showHistory() {
        migrationContainer.setVisibility(View.GONE);
        emptyHistory.setVisibility(View.GONE);
        historyContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setItems(List<ScanHistoryItem> history) {
        adapter.setItems(history);
    }

    @Override
    public void addItems(List<ScanHistoryItem> history) {
        adapter.addItems(history);
    }

    @Override
    public void removeItem(ScanHistoryItem item) {
        adapter.removeItem(item);
    }

    @Override
    public void showItemsDeletedMessage(int number) {
        // The count is used both to pick the plural form and as the format argument.
        Snackbar.make(this, getResources().getQuantityString(R.plurals.items_deleted, number, number), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showProduct(String pi, String pins) {
        final Intent intent = new Intent(getContext(), ProductSummaryActivity.class);
        intent.putExtra("PI", pi);
        intent.putExtra("PINS", pins);
        // Every product opened from the history is given the same fixed country value.
        intent.putExtra("COUNTRY", "DE");
        getContext().startActivity(intent);
    }

    @Override
    public void showUrl(String url, AppUriMatcher uriMatcher) {
        final Uri u = Uri.parse(url);
        if (uriMatcher.hasValidScheme(u)) {
            uriMatcher.parse(u, activityNavigationUriMatcherListenerFactory.create(getContext(), u, false));
        } else if (url.startsWith("https://") || url.startsWith("http://") || url.startsWith("www.")) {
            // Whitelisted URLs open in ResultViewActivity; all others open in
            // ThirdPartyWebviewActivity with the product summary action.
            boolean resultWhitelisted = appSettings.matchesWhitelist(url);

            if (resultWhitelisted) {
                Intent intent = new Intent(getContext(), ResultViewActivity.class);
                intent.putExtra("com.brivitro.android.SearchUrl", url);
                getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), ThirdPartyWebviewActivity.class);
                intent.setAction("com.brivitro.android.PRODUCTSUMMARY");
                intent.putExtra("com.brivitro.android.ResultHandlerUrl", url);
                getContext().startActivity(intent);
            }
        }
    }

    @Override
    public void setDeleteButtonVisible(boolean isAnySelected) {
        // Before attachment deleteButton is null, so visibility changes made then are dropped.
        if (deleteButton != null) {
            deleteButton.setVisibility(isAnySelected ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setSelectionMode(boolean isSelectionMode) {
        adapter.setSelectionMode(isSelectionMode);
    }

    @Override
    public int getSelectedItemsCount() {
        return adapter.getSelectedItemsCount();
    }

    @Override
    public boolean isAllSelected() {
        return adapter.isAllSelected();
    }

    @Override
    public void selectAll() {
        adapter.selectAll();
    }

    @Override
    public void deselectAll() {
        adapter.deselectAll();
    }

    @Override
    public List<ScanHistoryItem> getSelectedItems() {
        return adapter.getSelectedItems();
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }
}
