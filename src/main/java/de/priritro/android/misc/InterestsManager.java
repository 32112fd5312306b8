/*
 * Keeps five short most-recently-used lists in memory: brochure ids, company ids, product ids,
 * search query strings and store ids. Each list is mirrored to its own SQLite table. One shared
 * instance is created lazily by getInstance, and its constructor fills the queues from the tables
 * before any caller can use it. Each add method first updates its queue through addItemToQueue,
 * which removes duplicates and keeps at most ten entries, then rewrites the whole matching table
 * from that queue.
 */
package de.priritro.android.misc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.priritro.android.storage.DatabaseHelper;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class InterestsManager {

    /**
     * Oldest entry is at the head and newest at the tail, with at most ten distinct values after
     * any addItemToQueue call; the other four queues follow the same rule.
     */
    private final Queue<Long> mBrochureIds = new ConcurrentLinkedQueue<>();

    private final Queue<Long> mCompanyIds = new ConcurrentLinkedQueue<>();

    private final Queue<Long> mProductIds = new ConcurrentLinkedQueue<>();

    private final Queue<String> mQueries = new ConcurrentLinkedQueue<>();

    private final Queue<Long> mStoreIds = new ConcurrentLinkedQueue<>();

    private final SQLiteOpenHelper mDatabaseHelper;

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed instance.
     */
    private static volatile InterestsManager sInstance;

    private InterestsManager(final SQLiteOpenHelper databaseHelper) {
        mDatabaseHelper = databaseHelper;
        loadFromDatabase();
    }

    /**
     * Double-checked locking: the common path reads the field once without locking. Only a null
     * result enters the lock, where the field is checked again so two racing callers still build a
     * single instance. The context is used only on the call that creates the instance.
     */
    public static InterestsManager getInstance(final Context context) {
        InterestsManager i = sInstance;
        if (i == null) {
            synchronized (InterestsManager.class) {
                if (sInstance == null) {
                    sInstance = new InterestsManager(DatabaseHelper.getInstance(context));
                }
                i = sInstance;
            }
        }
        return i;
    }

    /**
     * The queue is updated before the table, and the store step writes the whole queue, so the
     * table matches the queue as it is after this add. A null id throws NullPointerException from
     * the queue's add, because ConcurrentLinkedQueue rejects null elements.
     */
    public void addBrochureId(final Long brochureId) {
        addItemToQueue(brochureId, mBrochureIds);
        storeBrochureIds();
    }

    public void addCompanyId(final Long companyId) {
        addItemToQueue(companyId, mCompanyIds);
        storeCompanyIds();
    }

    public void addProductId(final Long productId) {
        addItemToQueue(productId, mProductIds);
        storeProductIds();
    }

    public void addQuery(final String query) {
        addItemToQueue(query, mQueries);
        storeQueries();
    }

    public void addStoreId(final Long storeId) {
        addItemToQueue(storeId, mStoreIds);
        storeStoreIds();
    }

    public Long[] getBrochureIds() {
        // The array is built at call time, so later adds do not change an array already returned.
        return mBrochureIds.toArray(new Long[mBrochureIds.size()]);
    }

    public Long[] getCompanyIds() {
        return mCompanyIds.toArray(new Long[mCompanyIds.size()]);
    }

    public Long[] getProductIds() {
        return mProductIds.toArray(new Long[mProductIds.size()]);
    }

    public String[] getQueries() {
        return mQueries.toArray(new String[mQueries.size()]);
    }

    public Long[] getStoreIds() {
        return mStoreIds.toArray(new Long[mStoreIds.size()]);
    }

    /**
     * Runs once from the constructor. Each table is read in ascending _id order and fed through
     * addItemToQueue, so duplicate rows collapse to their last occurrence and only the last ten
     * rows survive. Each cursor is closed in a finally block before the variable is reused for the
     * next query.
     */
    private void loadFromDatabase() {
        final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("visited_brochure", new String[]{"brochure_id"}, null, null, null, null, "_id");
        try {
            if (cursor.moveToFirst()) {
                do {
                    addItemToQueue(cursor.getLong(0), mBrochureIds);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        cursor = db.query("visited_company", new String[]{"company_id"}, null, null, null, null, "_id");
        try {
            if (cursor.moveToFirst()) {
                do {
                    addItemToQueue(cursor.getLong(0), mCompanyIds);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        cursor = db.query("visited_product", new String[]{"product_id"}, null, null, null, null, "_id");
        try {
            if (cursor.moveToFirst()) {
                do {
                    addItemToQueue(cursor.getLong(0), mProductIds);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        cursor = db.query("visited_query", new String[]{"query"}, null, null, null, null, "_id");
        try {
            if (cursor.moveToFirst()) {
                do {
                    addItemToQueue(cursor.getString(0), mQueries);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        cursor = db.query("visited_store", new String[]{"store_id"}, null, null, null, null, "_id");
        try {
            if (cursor.moveToFirst()) {
                do {
                    addItemToQueue(cursor.getLong(0), mStoreIds);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Synchronized on the instance so the remove, append and trim steps of one call are not
     * interleaved with another add. Example: adding 3 to [1..10] gives [1,2,4,...,10,3] and the
     * size stays ten. Adding 11 next makes eleven entries, so the head 1 is dropped.
     */
    private synchronized <T> void addItemToQueue(final T item, final Queue<T> queue) {
        while (queue.contains(item)) {
            queue.remove(item);
        }
        queue.add(item);
        while (10 < queue.size()) {
            queue.remove();
        }
    }

    /**
     * Clears the table and reinserts the queue from head to tail inside one transaction.
     * endTransaction commits only if setTransactionSuccessful was reached, so an exception before
     * that point leaves the previous rows in place.
     */
    private void storeBrochureIds() {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("visited_brochure", null, null);
            for (final Long brochureId : mBrochureIds) {
                ContentValues vals = new ContentValues();
                vals.put("brochure_id", brochureId);
                db.insert("visited_brochure", null, vals);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void storeCompanyIds() {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("visited_company", null, null);
            for (final Long companyId : mCompanyIds) {
                ContentValues vals = new ContentValues();
                vals.put("company_id", companyId);
                db.insert("visited_company", null, vals);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void storeProductIds() {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("visited_product", null, null);
            for (final Long productId : mProductIds) {
                ContentValues vals = new ContentValues();
                vals.put("product_id", productId);
                db.insert("visited_product", null, vals);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void storeQueries() {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("visited_query", null, null);
            for (final String query : mQueries) {
                ContentValues vals = new ContentValues();
                vals.put("query", query);
                db.insert("visited_query", null, vals);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void storeStoreIds() {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("visited_store", null, null);
            for (final Long storeId : mStoreIds) {
                ContentValues vals = new ContentValues();
                vals.put("store_id", storeId);
                db.insert("visited_store", null, vals);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
