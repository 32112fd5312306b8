/*
 * Loads scan history items from the database in pages of 30 on an IO thread and delivers them on
 * the main thread through the support Loader callbacks. onStartLoading fetches page 0 unless items
 * are already cached, in which case it redelivers the cached list. loadNextPage hands the caller a
 * Single for the following page, and a successful fetch appends to the shared scannedItems list.
 * The loadingNextPage flag stops loadNextPage from starting a second fetch while one is in flight,
 * and onReset, onStopLoading and onCancelLoad dispose the running initial-load subscription.
 */
package com.brivitro.android.scan;

import android.content.Context;
import android.support.v4.content.Loader;

import com.google.auto.factory.AutoFactory;
import com.google.auto.factory.Provided;
import com.brivitro.android.entity.cim.ScanHistoryItem;
import com.brivitro.android.misc.Utils;
import com.brivitro.android.storage.DatabaseHelper;
import com.brivitro.android.storage.ScanHistory;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

@AutoFactory
public class ScanHistoryLoader extends Loader<List<ScanHistoryItem>> {
    /**
     * Page size; fetchPage reads this many rows starting at page * 30, so page 2 starts at offset
     * 60.
     */
    private static final int SCANNED_ITEMS_LIMIT = 30;

    private final DatabaseHelper databaseHelper;

    /**
     * Subscription of the initial load only; pages requested through loadNextPage are subscribed
     * by the caller and are not tracked here.
     */
    private Disposable disposable;

    private List<ScanHistoryItem> scannedItems = new ArrayList<>();
    private boolean loadingNextPage;
    /**
     * Set to true only by onCancelLoad, so the dispose callback can tell a cancellation from a
     * stop or reset and report it with deliverCancellation.
     */
    private boolean canceled = false;
    private int currentPage = 0;

    public ScanHistoryLoader(@Provided Context context, @Provided DatabaseHelper databaseHelper) {
        super(context);
        this.databaseHelper = databaseHelper;
    }

    @Override
    protected void onStartLoading() {
        // A loader that already holds items redelivers them instead of querying again, and that
        // list includes any pages appended by loadNextPage.
        if (!scannedItems.isEmpty()) {
            deliverResult(scannedItems);
            return;
        }
        loadingNextPage = true;

        final ScanHistoryLoader self = this;
        disposable = fetchPage(0)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (self.canceled) {
                        self.deliverCancellation();
                    }
                })
                .subscribe(scannedItems -> {
                    self.scannedItems = scannedItems;
                    self.loadingNextPage = false;
                    self.deliverResult(scannedItems);
                }, e -> {
                    Utils.logThrowable(e, "Error while loading the scan history.");
                    self.deliverResult(null);
                });
    }

    private Single<List<ScanHistoryItem>> fetchPage(int page) {
        final ScanHistoryLoader self = this;
        // The offset is page * SCANNED_ITEMS_LIMIT and the limit is SCANNED_ITEMS_LIMIT. The query
        // runs on the IO scheduler, and the side effects below run on the main thread, where the
        // loader's other fields are changed.
        return Single.fromCallable(() -> ScanHistory.fetch(self.databaseHelper, page * SCANNED_ITEMS_LIMIT, SCANNED_ITEMS_LIMIT))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(newItems -> {
                    // Every successful page is appended to the shared list, so later redeliveries
                    // include it.
                    self.scannedItems.addAll(newItems);
                    self.loadingNextPage = false;
                })
                .doOnError(e -> {
                    // The flag is cleared on error as well, so the next loadNextPage call can try
                    // again.
                    self.loadingNextPage = false;
                });
    }

    public Single<List<ScanHistoryItem>> loadNextPage() {
        // When the loader is stopped or a fetch is pending, the caller gets a Single that never
        // emits, so a repeated scroll trigger does nothing.
        if (!isStarted() || loadingNextPage) return Single.never();

        loadingNextPage = true;
        // The page number is pre-incremented, so the first call fetches page 1, at offset 30.
        return fetchPage(++currentPage);
    }

    @Override
    protected void onReset() {
        // Reset returns the loader to page 0 with no cached items, so the next start queries from
        // scratch.
        scannedItems.clear();
        currentPage = 0;
        canceled = false;

        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    protected void onStopLoading() {
        canceled = false;

        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    protected boolean onCancelLoad() {
        if (disposable != null) {
            canceled = true;
            disposable.dispose();
            disposable = null;
            return true;
        }
        return false;
    }
}
