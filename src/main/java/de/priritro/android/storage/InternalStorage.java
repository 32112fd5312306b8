/*
 * Stores Java-serialized objects as files in the app's private internal files directory, exposed
 * only as sets of Long values plus existence checks and deletion. storeLongSet and loadLongSet go
 * through the private store and load helpers, which wrap openFileOutput and openFileInput in
 * object streams.
 */
package de.priritro.android.storage;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

public final class InternalStorage {

    
    private final Context mContext;


    public InternalStorage(Context context) {
        // Keeps the application context rather than the caller's, so holding this object does not
        // keep an activity alive.
        mContext = context.getApplicationContext();
    }


    public boolean exists(String filename) {
        File dir = mContext.getFilesDir();
        File file = new File(dir, filename);
        return file.exists();
    }

    public boolean delete(String filename) {
        File dir = mContext.getFilesDir();
        File file = new File(dir, filename);
        return file.delete();
    }

    /**
     * Returns null when the file holds no Set or could not be read or deserialized. A missing file
     * comes back as FileNotFoundException, and any element that is not a Long throws
     * ClassCastException.
     */
    public @Nullable Set<Long> loadLongSet(String filename) throws FileNotFoundException {
        Object object = load(filename);
        Set<Long> result = null;
        if (object instanceof Set) {
            result = new HashSet<>();
            Set<?> set = (Set<?>) object;
            for (Object value : set) {
                if (value instanceof Long) {
                    result.add((Long) value);
                } else {
                    throw new ClassCastException("Wrong object type: Long expected");
                }
            }
        }
        return result;
    }

    public void storeLongSet(String filename, Set<Long> set) {
        // The copy means the written object is a HashSet whatever Set type the caller passed.
        Set<Long> copy = new HashSet<>(set);
        store(filename, copy);
    }

    private @Nullable Object load(String filename) throws FileNotFoundException {
        Object result = null;

        try (FileInputStream fis = mContext.openFileInput(filename);
             ObjectInputStream ois = new ObjectInputStream(fis)) {

            result = ois.readObject();
        } catch (FileNotFoundException fnfe) {
            // Rethrown ahead of the IOException branch, which would otherwise swallow it, so
            // callers can tell a missing file from an unreadable one.
            throw fnfe;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    private void store(String filename, Object object) {
        // MODE_PRIVATE replaces any existing file of that name, and write failures are only
        // printed, so the caller gets no signal.
        try (FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {

            oos.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
