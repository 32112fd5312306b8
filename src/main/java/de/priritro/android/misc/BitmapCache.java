/*
 * Disk cache for ImageLoader that stores the raw downloaded bytes in a DiskLruCache under the
 * app's cache directory, keyed by the MD5 hex of the URL. The constructor starts InitTask, which
 * opens the cache in the background; while mCacheStarting is true, reads and writes wait on
 * mCacheLock. getBitmap decodes on the calling thread; putBitmap hands the bytes to a PutTask. If
 * opening fails, mCache stays null and both methods do nothing. getInstance keeps one instance
 * through double-checked locking on the volatile sInstance.
 */
package de.priritro.android.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;
import android.support.annotation.Nullable;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class BitmapCache implements ImageLoader.ImageCache {


    private static volatile BitmapCache sInstance;


    private final Context mContext;
    private final File mCacheDir;
    /**
     * Computed once at construction from the free space at that moment.
     */
    private final long mCacheSize;
    /**
     * MessageDigest keeps internal state between calls, so generateKey uses it only inside
     * synchronized(this).
     */
    private final MessageDigest mDigest;
    private final Object mCacheLock = new Object();

    /**
     * Null while the cache is starting and after a failed open.
     */
    private volatile DiskLruCache mCache;
    private volatile boolean mCacheStarting = true;


    private BitmapCache(Context context) {
        mContext = context;
        // Uses a subfolder of the app cache directory named after the class.
        mCacheDir = new File(mContext.getCacheDir() + File.separator + getClass().getSimpleName());
        mCacheSize = calculateCacheSize();

        InitTask task = new InitTask();
        task.execute();

        try {
            mDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

    }


    /**
     * Only the application context is kept, so the singleton never holds an Activity.
     */
    public static BitmapCache getInstance(Context context) {
        BitmapCache localRef = sInstance;
        if (localRef == null) {
            synchronized (BitmapCache.class) {
                localRef = sInstance;
                if (localRef == null) {
                    sInstance = localRef = new BitmapCache(context.getApplicationContext());
                }
            }
        }
        return localRef;
    }


    /**
     * Half the free space, capped at 50 MB: 60 MB free gives 30 MB, 200 MB free gives 52,428,800
     * bytes. The older path casts block counts to long before multiplying so the product cannot
     * overflow int.
     */
    private long calculateCacheSize() {
        String cacheDirPath = mContext.getApplicationContext().getCacheDir().getPath();
        StatFs statFs = new StatFs(cacheDirPath);
        long availableSpace;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableSpace = statFs.getAvailableBytes();
        } else {
            availableSpace = (long) statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
        }
        // Use half of the available space, up to a maximum of 50M.
        return Math.min(availableSpace / 2, 50 * 1024 * 1024);
    }


    /**
     * getBytes uses the platform default charset. BigInteger drops leading zero digits, so a key
     * can be shorter than 32 characters, but the same URL always gives the same key.
     */
    private String generateKey(String data) {
        // hash the bytes
        byte[] digested;
        synchronized (this) {
            digested = mDigest.digest(data.getBytes());
        }

        // represent them as a hex string
        return new BigInteger(1, digested).toString(16);
    }


    @Nullable
    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = null;

        // While the cache is starting the read goes ahead and waits below; after a failed open it
        // returns null at once.
        if (mCache != null || mCacheStarting) {
            String key = generateKey(url);

            synchronized (mCacheLock) {
                // Loops because wait can wake early; an interrupt is ignored and the wait starts
                // again.
                while (mCacheStarting) {
                    try {
                        mCacheLock.wait();
                    } catch (InterruptedException e) {
                        // waiting loop
                    }
                }

                DiskLruCache.Snapshot snapshot;

                try {
                    snapshot = mCache != null ? mCache.get(key) : null;
                } catch (IOException e) {
                    snapshot = null;
                }

                if (snapshot != null) {
                    try {
                        InputStream inputStream;
                        inputStream = new BufferedInputStream(snapshot.getInputStream(0));

                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // RGB_565 uses 2 bytes per pixel and drops alpha, half the memory of
                        // ARGB_8888.
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        opts.inDither = true;

                        try {
                            bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
                        } catch (OutOfMemoryError oomError) {
                            // no bitmap if decoding runs out of memory
                        }

                    } finally {
                        // The snapshot is closed even if decoding fails. The result is null on a
                        // miss, an I/O error, undecodable data or OutOfMemoryError.
                        snapshot.close();
                    }
                }
            }

        }

        return bitmap;
    }


    @Override
    public void putBitmap(String url, byte[] data) {
        // Writes are dropped only after a failed open; during start-up they are queued and wait in
        // PutTask.
        if (!mCacheStarting && mCache == null) {
            return;
        }

        // The key is computed on the calling thread and only the write runs in the background.
        PutTask task = new PutTask(generateKey(url));
        task.execute(data);

    }


    private class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            synchronized (mCacheLock) {
                try {
                    // Using the SDK level as the app version makes DiskLruCache discard the
                    // entries after an OS upgrade; each entry holds one value.
                    mCache = DiskLruCache.open(mCacheDir, Build.VERSION.SDK_INT, 1, mCacheSize);
                    // Both branches clear the flag and notify, so waiting readers and writers wake
                    // up even when opening fails.
                    mCacheStarting = false;
                    mCacheLock.notifyAll();
                } catch (IOException e) {
                    mCache = null;
                    mCacheStarting = false;
                    mCacheLock.notifyAll();
                }
            }
            return null;
        }

    }


    private class PutTask extends AsyncTask<byte[], Void, Void> {

        private final String mKey;

        public PutTask(String key) {
            mKey = key;
        }

        @Override
        protected Void doInBackground(byte[]... params) {
            synchronized (mCacheLock) {
                while (mCacheStarting) {
                    try {
                        mCacheLock.wait();
                    } catch (InterruptedException e) {
                        // waiting loop
                    }
                }

                try {
                    // No editor means the write is skipped, either because the cache failed to
                    // open or because DiskLruCache refused an edit for this key.
                    DiskLruCache.Editor editor = mCache != null ? mCache.edit(mKey) : null;

                    byte[] data = params[0];

                    if (editor != null) {
                        OutputStream out = new BufferedOutputStream(editor.newOutputStream(0));

                        try {
                            out.write(data);
                            out.flush();
                        } finally {
                            out.close();
                        }

                        // Only the commit makes the written bytes visible to later gets.
                        editor.commit();
                    }
                } catch (IOException e) {
                    // ignore
                }
            }
            return null;
        }

    }

}
