/*
 * Drives the scan history screen. On attach it runs the legacy history migration when the
 * SCAN_HISTORY_MIGRATED setting is false, reports progress to the view, and then asks the activity
 * to load history; the results come back through setItems and addItems. It also handles item taps,
 * edit mode, select-all and deletion, sending list changes to the View interface and toolbar
 * changes to ActivityCallbacks. Database updates and deletes run as fire-and-forget Completables
 * on the IO scheduler, while the migration subscription is held in a CompositeDisposable that
 * detachView clears.
 */
package com.brivitro.android.scan;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.auto.factory.AutoFactory;
import com.google.auto.factory.Provided;
import com.brivitro.android.entity.cim.ScanHistoryItem;
import com.brivitro.android.misc.Settings;
import com.brivitro.android.misc.Utils;
import com.brivitro.android.presenter.Presenter;
import com.brivitro.android.storage.DatabaseHelper;
import com.brivitro.android.storage.LegacyScanHistoryMigrator;
import com.brivitro.android.storage.ScanHistory;
import com.brivitro.android.tracking.Mixpanel;
import com.brivitro.android.uri_matching.AppUriMatcher;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

@AutoFactory
public class ScanHistoryPresenter extends Presenter<ScanHistoryPresenter.View> {
    private final ActivityCallbacks activityCallbacks;
    private final Mixpanel mixpanel;
    private final Settings settings;
    private final DatabaseHelper databaseHelper;
    private final LegacyScanHistoryMigrator legacyScanHistoryMigrator;
    private final AppUriMatcher uriMatcher;

    /**
     * Holds only the migration subscription; it is cleared on detach so that progress callbacks
     * stop reaching a removed view.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Edit state is not written in assembleState, so it starts as false whenever a presenter is
     * created.
     */
    private boolean isInEditState = false;

    public ScanHistoryPresenter(ActivityCallbacks activityCallbacks, @Provided Mixpanel mixpanel, @Provided Settings settings, @Provided DatabaseHelper databaseHelper, @Provided LegacyScanHistoryMigrator legacyScanHistoryMigrator, @Provided AppUriMatcher uriMatcher) {
        this.activityCallbacks = activityCallbacks;
        this.mixpanel = mixpanel;
        this.settings = settings;
        this.databaseHelper = databaseHelper;
        this.legacyScanHistoryMigrator = legacyScanHistoryMigrator;
        this.uriMatcher = uriMatcher;
    }

    @Override
    public Bundle assembleState() {
        return new Bundle();
    }

    @Override
    public void parseState(Bundle savedInstanceState) {
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        view.setPresenter(this);

        // While the flag is false, migration runs first. History loading then starts either on
        // completion or after a failure is logged, so the list is loaded in both cases.
        if (!settings.getBoolean("SCAN_HISTORY_MIGRATED")) {
            final ScanHistoryPresenter self = this;
            disposables.add(legacyScanHistoryMigrator.migrate()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(progress -> view.setMigrationProgress(progress.index + 1, progress.total),
                            e -> {
                                Utils.logThrowable(e, "Failed to migrate scan history");
                                self.loadHistory();
                            },
                            self::loadHistory));
        } else {
            loadHistory();
        }
    }

    @Override
    public Bundle detachView() {
        getView().setPresenter(null);
        disposables.clear();
        return super.detachView();
    }

    /**
     * The page number from the adapter is ignored; the activity decides which page comes next.
     */
    public void onLoadMoreItems(int page) {
        activityCallbacks.loadMoreItems();
    }

    public void setItems(List<ScanHistoryItem> history) {
        getView().setItems(history);
        // setItems replaces the list, so an empty result switches to the empty state. addItems
        // switches to the list only when something was added and never switches back to empty.
        if (!history.isEmpty()) {
            getView().showHistory();
        } else {
            getView().showEmpty();
        }
    }

    public void addItems(List<ScanHistoryItem> history) {
        getView().addItems(history);
        if (!history.isEmpty()) {
            getView().showHistory();
        }
    }

    public void onItemClick(ScanHistoryItem item) {
        // type 1 marks a scanned product, everything else is treated as a URL
        if (item.type == 1) {
            // Product entries open with both the pi and pins values; the code below handles URL
            // entries.
            getView().showProduct(item.pi, item.pins);
        } else if (!TextUtils.isEmpty(item.pi)) {
            // Tapping a URL entry stamps it with the current time, writes it back in the
            // background without waiting, and then opens it. An entry with an empty pi does
            // nothing.
            item.date = new Date();

            final ScanHistoryPresenter self = this;
            Completable.fromRunnable(() -> ScanHistory.update(self.databaseHelper, item))
                    .subscribeOn(Schedulers.io()).subscribe();

            getView().showUrl(item.pi, uriMatcher);
        }
    }

    public void onSelectionChanged(boolean isAnySelected) {
        getView().setDeleteButtonVisible(isAnySelected);
        // The count is read back from the view after the adapter's selection change, so it
        // reflects the current selection.
        activityCallbacks.setSelectedItemsCount(getView().getSelectedItemsCount());
    }

    /**
     * Entering edit mode shows the done label and select-all and hides search; leaving edit mode
     * reverses all three.
     */
    public void setEditState(boolean isEdit) {
        isInEditState = isEdit;
        getView().setSelectionMode(isInEditState);

        activityCallbacks.setShowEditAsDone(isInEditState);
        activityCallbacks.setSelectAllVisible(isInEditState);
        activityCallbacks.setSearchVisible(!isInEditState);
    }

    public void toggleEditState() {
        setEditState(!isInEditState);
        mixpanel.trackUserEvent("scanhistory.edit.toggle", "state", isInEditState ? "enabled" : "disabled");
    }

    public void toggleSelectAll() {
        // Select-all toggles only while in edit mode; otherwise the call is ignored.
        if (!isInEditState) return;

        if (getView().isAllSelected()) {
            getView().deselectAll();
            mixpanel.trackUserEvent("scanhistory.markall.toggle", "state", "unmarked");
        } else {
            getView().selectAll();
            mixpanel.trackUserEvent("scanhistory.markall.toggle", "state", "marked");
        }
    }

    public void onDeleteItems() {
        mixpanel.trackUserEvent("scanhistory.delete.click");
        // Each selected item is removed from the view at once and deleted from the database in the
        // background, without waiting for the delete to finish.
        List<ScanHistoryItem> selectedItems = getView().getSelectedItems();
        for (final ScanHistoryItem item : selectedItems) {
            getView().removeItem(item);

            final ScanHistoryPresenter self = this;
            Completable.fromRunnable(() -> ScanHistory.delete(self.databaseHelper, item))
                    .subscribeOn(Schedulers.io()).subscribe();
        }
        // Edit mode is left before the message is shown, and the empty state appears if the
        // removal emptied the adapter.
        setEditState(false);
        if (!selectedItems.isEmpty()) {
            getView().showItemsDeletedMessage(selectedItems.size());
        }
        if (getView().getItemCount() == 0) {
            getView().showEmpty();
        }
    }

    private void loadHistory() {
        // The empty state shows until the activity's loader returns items through setItems.
        getView().showEmpty();
        activityCallbacks.loadHistory();
    }

    public interface View {
        void setPresenter(ScanHistoryPresenter presenter);

        void setMigrationProgress(int current, int total);
        void showEmpty();
        void showHistory();
        void setItems(List<ScanHistoryItem> history);
        void addItems(List<ScanHistoryItem> history);
        void removeItem(ScanHistoryItem item);
        void showItemsDeletedMessage(int number);
        void showProduct(String pi, String pins);
        void showUrl(String url, AppUriMatcher uriMatcher);
        void setDeleteButtonVisible(boolean isAnySelected);
        void setSelectionMode(boolean isSelectionMode);
        int getSelectedItemsCount();
        boolean isAllSelected();
        void selectAll();
        void deselectAll();
        List<ScanHistoryItem> getSelectedItems();
        int getItemCount();
    }

    public interface ActivityCallbacks {
        void setSearchVisible(boolean visible);
        void setShowEditAsDone(boolean showDone);
        void setSelectedItemsCount(int number);
        void setSelectAllVisible(boolean visible);
        void loadHistory();
        void loadMoreItems();
    }
}
