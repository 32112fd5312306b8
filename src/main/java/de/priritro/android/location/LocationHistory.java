package de.priritro.android.location;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * Keeps a history of the last location queries.
 */
public final class LocationHistory {

    /**
     * Broadcast message that is sent once, the first time the history
     * contains an item.
     * Use {@link #getLast} to get the location.
     */
    public static final String ACTION_ON_FIRST_ITEM = "de.priritro.android.ACTION_ON_FIRST_ITEM";

    /**
     * The maximum size of the history.
     */
    private static final int MAX_SIZE = 10;

    private static final Object INSTANCE_LOCK = new Object();
    private static LocationHistory sInstance;

    /**
     * Copy-on-write, so the unmodifiable view from getAll can be iterated while add or clear
     * change the list.
     */
    private final List<FormattedAddress> mAddresses = new CopyOnWriteArrayList<>();
    private final Object mIsInitializedLock = new Object();
    private final Object mIsSentBroadcastOnFirstLock = new Object();
    private final Context mContext;
    private boolean mIsInitialized = false;
    private boolean mIsSentBroadcastOnFirst = false;

    /**
     * Retrieves the single instance of the class.
     * @param context The {@link Context} that is used to access the history file
     *                and to send broadcasts
     * @return The instance
     */
    public static LocationHistory getInstance(@NonNull Context context) {
        // Lazy process-wide singleton. The lock keeps two threads from creating separate
        // instances.
        synchronized (INSTANCE_LOCK) {
            if (sInstance == null) {
                sInstance = new LocationHistory(context);
            }
            return sInstance;
        }
    }

    private LocationHistory(@NonNull Context context) {
        // The application context is kept because the singleton outlives any Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Adds the address to the top of the history, and removes all addresses with the same
     * name from the history.
     * @param address The address to add
     */
    public void add(@NonNull FormattedAddress address) {
        initialize();

        // Walks backwards so removing by index skips nothing. Entries count as duplicates when
        // their toString values are equal.
        for (int i = mAddresses.size() - 1; i >= 0; --i) {
            if (mAddresses.get(i).toString().equals(address.toString())) {
                mAddresses.remove(i);
            }
        }
        mAddresses.add(0, address);
        // Called after the insert so the very first address triggers the broadcast.
        sendBroadcastOnFirstItem();

        // Keeps at most MAX_SIZE (10) entries, dropping the oldest from the end.
        while (MAX_SIZE < mAddresses.size()) {
            mAddresses.remove(mAddresses.size() - 1);
        }

        // The background task reads this live list when it runs, so it may also write later
        // changes.
        save(mAddresses);
    }

    /**
     * Retrieves the last added location, or null if the history is empty.
     * @return The last added location
     */
    @Nullable
    public FormattedAddress getLast() {
        initialize();
        return mAddresses.isEmpty() ? null : mAddresses.get(0);
    }

    /**
     * Retrieves all lastly added locations, or an empty list if the history is empty.
     * @return The added locations, newest first
     */
    @NonNull
    public List<FormattedAddress> getAll() {
        initialize();
        return Collections.unmodifiableList(mAddresses);
    }

    /**
     * Removes all addresses.
     */
    public void clear() {
        initialize();
        mAddresses.clear();
        save(mAddresses);
    }

    private void initialize() {
        synchronized (mIsInitializedLock) {
            if (!mIsInitialized) {
                // Under the lock, so the file is loaded at most once per instance.
                mIsInitialized = true;
                mAddresses.addAll(load());
                // A history already on disk also triggers the one-time broadcast.
                sendBroadcastOnFirstItem();
            }
        }
    }

    private void sendBroadcastOnFirstItem() {
        if (!mAddresses.isEmpty()) {
            // Check and set under one lock, so at most one broadcast is sent per instance.
            synchronized (mIsSentBroadcastOnFirstLock) {
                if (!mIsSentBroadcastOnFirst) {
                    mIsSentBroadcastOnFirst = true;
                    Intent intent = new Intent(ACTION_ON_FIRST_ITEM);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Reads the history from disk.
     */
    private List<FormattedAddress> load() {
        // File format: a 4-byte big-endian count, then that many records, all within 4096 bytes.
        // If reading fails, the buffer stays zeroed, so the count reads 0 and the history is
        // empty.
        byte[] data = new byte[4096];
        try {
            FileInputStream fis = mContext.openFileInput("location_history_2");
            try {
                fis.read(data);
            } finally {
                //noinspection ThrowFromFinallyBlock
                fis.close();
            }
        } catch (IOException ioe) {
            Timber.w(ioe, null);
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        int size = buffer.getInt();

        List<FormattedAddress> addresses = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            addresses.add(FormattedAddress.read(buffer));
        }
        return addresses;
    }

    /**
     * Writes the history to disk in a background task.
     */
    private void save(@NonNull final List<FormattedAddress> addresses) {
        final List<FormattedAddress> snapshot = new ArrayList<>(addresses);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Same format as load. The whole 4096-byte array is written, unused tail included.
                ByteBuffer buffer = ByteBuffer.allocate(4096);
                int size = snapshot.size();
                buffer.putInt(size);
                for (int i = 0; i < size; i++) {
                    snapshot.get(i).write(buffer);
                }

                try {
                    // Mode 0 is MODE_PRIVATE, so each save replaces the file.
                    FileOutputStream fos = mContext.openFileOutput("location_history_2", 0);
                    try {
                        fos.write(buffer.array());
                    } finally {
                        //noinspection ThrowFromFinallyBlock
                        fos.close();
                    }
                } catch (IOException ioe) {
                    Timber.w(ioe, null);
                }

                return null;
            }
        }.execute();
    }
}
