package de.priritro.android.misc;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Manages cached {@link Bitmap} objects that can be reused for subsequent
 * decoding operations and provides methods to decode future bitmaps using
 * those reusable objects, if available. Do not modify any bitmap held by the
 * BitmapPool.
 */
public final class BitmapPool {


    /**
     * Must stay volatile for the double-checked locking in getInstance, so other threads never see
     * a partly built pool.
     */
    private static volatile BitmapPool sInstance;

    private final Set<SoftReference<Bitmap>> mReusableBitmaps;

    private BitmapPool(){
        // The synchronized wrapper covers single calls such as add and isEmpty. Iterating still
        // needs an explicit lock on the set, which getBitmapFromReusableSet holds.
        mReusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
    }

    public static BitmapPool getInstance(){
        // Reading the volatile field once into a local skips the lock when the instance already
        // exists.
        BitmapPool result = sInstance;
        if(result == null){
            synchronized(BitmapPool.class){
                result = sInstance;
                if(result == null){
                    sInstance = result = new BitmapPool();
                }
            }
        }
        return result;
    }

    public void add(Bitmap bm){
        // Only mutable bitmaps can serve as inBitmap, so anything else is dropped, and nothing is
        // pooled below API 11. A soft reference lets the garbage collector reclaim pooled bitmaps
        // under memory pressure.
        if(hasHoneycomb() && bm != null && bm.isMutable()){
            mReusableBitmaps.add(new SoftReference<>(bm));
        }
    }

    @Nullable
    public Bitmap decodeByteArray(byte[] data, int offset, int length){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Do not load the bitmap yet just decode it's bounds so we have the
        // needed data
        opts.inJustDecodeBounds = true;
        // This pass returns no bitmap. It only fills outWidth and outHeight, which the reuse check
        // needs.
        BitmapFactory.decodeByteArray(data, offset, length, opts);
        // Load actual image
        opts.inJustDecodeBounds = false;
        // Must run after the bounds pass, because canUseForInBitmap compares against the decoded
        // dimensions.
        addInBitmapOptions(opts);
        return BitmapFactory.decodeByteArray(data, offset, length, opts);
    }

    @Nullable
    public Bitmap decodeStream(InputStream is){
        // The stream is read once into memory, as both decoding passes need the data.
        byte[] data = readFully(is);
        return data == null ? null : decodeByteArray(data, 0, data.length);
    }

    @Nullable
    private static byte[] readFully(InputStream is){
        if(is == null){return null;}
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try{
            int n;
            while((n = is.read(buffer)) != -1){
                out.write(buffer, 0, n);
            }
        } catch(IOException e){
            return null;
        }
        return out.toByteArray();
    }

    @TargetApi(11)
    private void addInBitmapOptions(BitmapFactory.Options options){
        if(hasHoneycomb()){
            // inBitmap only works with mutable bitmaps so force the decoder to
            // return mutable bitmaps.
            options.inMutable = true;
            // canUseForInBitmap divides by inSampleSize, so 0 would throw. A value of 1 means no
            // subsampling.
            if(options.inSampleSize == 0){
                // Setup sample size //
                options.inSampleSize = 1;
            }
            // Try and find a bitmap to use for inBitmap
            Bitmap inBitmap = getBitmapFromReusableSet(options);
            if(inBitmap != null){options.inBitmap = inBitmap;}
        }
    }

    @SuppressWarnings("IfMayBeConditional")
    @Nullable
    private Bitmap getBitmapFromReusableSet(BitmapFactory.Options options){
        Bitmap bitmap = null;
        // The unlocked isEmpty check is only a fast path. The set is checked again under the lock
        // while iterating.
        if(hasHoneycomb() && !mReusableBitmaps.isEmpty()){
            synchronized(mReusableBitmaps){
                final Iterator<SoftReference<Bitmap>> iterator =
                        mReusableBitmaps.iterator();
                Bitmap item;
                while(iterator.hasNext()){
                    // A null result means the collector has already cleared the soft reference.
                    item = iterator.next().get();
                    if(item == null || !item.isMutable()){
                        // Remove from reusable set so it can be garbage
                        // collected
                        iterator.remove();
                    } else if(canUseForInBitmap(item, options)){
                        bitmap = item;
                        // Don't make someone else use the same bitmap.
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        return bitmap;
    }

    @TargetApi(19)
    private boolean canUseForInBitmap(Bitmap candidate,
            BitmapFactory.Options targetOptions){
        boolean result = true;
        if(hasKitKat()){
            // From KitKat on, any candidate with a large enough allocation fits. For example,
            // 1000x800 with inSampleSize 2 in ARGB_8888 needs 500*400*4 = 800000 bytes.
            int width = targetOptions.outWidth / targetOptions.inSampleSize;
            int height = targetOptions.outHeight / targetOptions.inSampleSize;
            int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
            if(byteCount > candidate.getAllocationByteCount()){
                result = false;
            }
        } else{
            // Before KitKat, reuse needs the exact same size and no subsampling.
            if(candidate.getWidth() != targetOptions.outWidth
                    || candidate.getHeight() != targetOptions.outHeight
                    || targetOptions.inSampleSize != 1){
                result = false;
            }
        }
        return result;
    }

    /**
     * A helper function to return the byte usage per pixel of a bitmap based on
     * its configuration.
     */
    private int getBytesPerPixel(Bitmap.Config config){
        int bytesPerPixel = 2;
        // Example results: ARGB_8888 gives 4, RGB_565 and ARGB_4444 give 2, and any other config,
        // including null, gives 1.
        if(config == Bitmap.Config.ARGB_8888){
            bytesPerPixel = 4;
        } else if(config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444){
            bytesPerPixel = 2;
        } else{
            bytesPerPixel = 1;
        }
        return bytesPerPixel;
    }

    private boolean hasHoneycomb(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private boolean hasKitKat(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
